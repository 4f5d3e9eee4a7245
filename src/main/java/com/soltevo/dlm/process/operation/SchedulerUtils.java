package com.soltevo.dlm.process.operation;

import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.server.scheduler.SMOScheduler;

/**
 * Helpers for the server's schedules.
 */
public final class SchedulerUtils {

    private SchedulerUtils() {}

    /**
     * @return a table of all the server's schedules: profile, name, state, frequency, next run
     *         and last run
     */
    public static String scheduleInfoAsFormattedTable(SMOScheduler scheduler) {
        StringBuilder table = new StringBuilder(String.format("%-20s %-20s %-10s %-10s %-30s %s%n", "PROFILE", "SCHEDULE", "STATE",
                "FREQUENCY", "NEXT RUN", "LAST RUN"));
        for (ScheduleStatusInfo schedule : scheduler.getScheduleMap().getAllSchedulesOnServer()) {
            table.append(String.format("%-20s %-20s %-10s %-10s %-30s %s%n", schedule.getScheduleCreateInfo().getProfileName(),
                    schedule.getName(), schedule.getState(), schedule.getScheduleCreateInfo().getFrequency(), schedule.getNextFireTime(),
                    schedule.getLastRunOperationId()));
        }
        return table.toString();
    }

    /**
     * Sets in place when each schedule runs next.
     */
    public static void updateNextFireTimes(RepositoryDescriptor repository, ScheduleStatusInfo[] schedules, SMOScheduler scheduler) {
        for (ScheduleStatusInfo schedule : schedules) {
            schedule.setNextFireTime(scheduler.getNextFireTime(schedule));
        }
    }
}

/*
 * Keeps the server's backup schedules in a ScheduleMap and at most one pending timer per schedule
 * key, all run on one daemon thread. Creating, changing or deleting a schedule stores it through
 * SchedulerPersistence and then re-arms its timer from getNextFireTime. A firing runs the backup
 * through the SMO given by setSMO, as the schedule's user, and re-arms only if the same schedule
 * object is still mapped. The daily summary mailing shares the timer map under its own key. The
 * changing methods are synchronized on this scheduler, while plain lookups go to the concurrent
 * map directly.
 */
package com.soltevo.dlm.server.scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.SMO;
import com.soltevo.dlm.api.soap.ScheduleCreateInfo;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.api.soap.common.UserCredentials;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.process.operation.SchedulerPersistence;
import com.soltevo.dlm.process.operation.SummaryNotificationMailer;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.schedule.ScheduleState;
import com.soltevo.dlm.repository.schedule.SummaryNotification;
import com.soltevo.dlm.server.CallContext;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Runs the stored backup schedules: each active schedule fires at its next time (from its start
 * time, every hour, day, week or month, or once), and a firing kicks off the scheduled backup
 * through the service as the schedule's user, with the schedule's repository. Changes are stored
 * through SchedulerPersistence, so that a restarted server runs them again. It also mails each
 * repository's active summary notification once a day.
 */
public class SMOScheduler {

    private static final NALogger logger = NALogger.getLogger(SMOScheduler.class);

    private final ScheduleMap scheduleMap = new ScheduleMap();
    /**
     * Holds the pending timer of each key: the schedule keys from ScheduleMap.key and the summary
     * keys. arm and updateSummaryNotificationSchedule disarm a key before putting a new timer
     * under it, so each key holds at most one.
     */
    private final Map<String, ScheduledFuture<?>> timers = new ConcurrentHashMap<String, ScheduledFuture<?>>();
    /**
     * One daemon thread runs every firing and mailing in turn, so a long backup delays the others.
     * Being a daemon, the thread does not keep the JVM alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private SMO smo;

    /**
     * @param smo the service that runs the scheduled backups
     */
    public void setSMO(SMO smo) {
        this.smo = smo;
    }

    public ScheduleMap getScheduleMap() {
        return scheduleMap;
    }

    /**
     * @param restarting whether the schedule is stored already and only runs again
     */
    public synchronized void createSchedule(RepositoryDescriptor repository, ScheduleStatusInfo schedule, boolean restarting) {
        // On restart the schedule was read from the store, so saving it again is skipped.
        if (!restarting) {
            SchedulerPersistence.getInstance().save(repository, schedule);
        }
        // The key uses the profile in the schedule's own create info, so the schedule is filed
        // under that profile.
        String key = ScheduleMap.key(repository, profileOf(schedule), schedule.getName());
        scheduleMap.put(key, schedule);
        arm(repository, key);
    }

    /**
     * @return the schedule, or null for an unknown one
     */
    public ScheduleStatusInfo getSchedule(RepositoryDescriptor repository, String profileName, String scheduleName) {
        return scheduleMap.get(ScheduleMap.key(repository, profileName, scheduleName));
    }

    /**
     * @return the profile's schedules; none when it has none
     */
    public ScheduleStatusInfo[] getSchedulesForProfile(RepositoryDescriptor repository, String profileName) {
        List<ScheduleStatusInfo> schedules = new ArrayList<ScheduleStatusInfo>();
        // An empty name gives a prefix ending in "|", so profile "a" does not match the schedules
        // of profile "ab". The match ignores case.
        for (String key : scheduleMap.keysStartingWith(ScheduleMap.key(repository, profileName, ""))) {
            schedules.add(scheduleMap.get(key));
        }
        return schedules.toArray(new ScheduleStatusInfo[0]);
    }

    public synchronized void deleteSchedule(RepositoryDescriptor repository, String profileName, String scheduleName) {
        String key = ScheduleMap.key(repository, profileName, scheduleName);
        disarm(key);
        scheduleMap.remove(key);
        SchedulerPersistence.getInstance().delete(repository, profileName, scheduleName);
    }

    public synchronized void deleteSchedulesForProfile(RepositoryDescriptor repository, String profileName) {
        // Loops over the array built by getSchedulesForProfile, so removing entries from the map
        // does not disturb the loop.
        for (ScheduleStatusInfo schedule : getSchedulesForProfile(repository, profileName)) {
            deleteSchedule(repository, profileName, schedule.getName());
        }
    }

    public void suspendSchedule(RepositoryDescriptor repository, String profileName, String scheduleName) {
        changeState(repository, profileName, scheduleName, ScheduleState.SUSPENDED);
    }

    public void resumeSchedule(RepositoryDescriptor repository, String profileName, String scheduleName) {
        changeState(repository, profileName, scheduleName, ScheduleState.ACTIVE);
    }

    public void endSchedule(RepositoryDescriptor repository, String profileName, String scheduleName) {
        changeState(repository, profileName, scheduleName, ScheduleState.ENDED);
    }

    /**
     * Replaces a schedule, which may change its name, by the one given.
     */
    public synchronized void updateSchedule(RepositoryDescriptor repository, String profileName, String scheduleName,
            ScheduleStatusInfo schedule) {
        // Deleting first frees the old key, so the new schedule may carry another name or profile.
        // It is then saved anew, as not restarting.
        deleteSchedule(repository, profileName, scheduleName);
        createSchedule(repository, schedule, false);
    }

    public synchronized void setLastOperationId(RepositoryDescriptor repository, String profileName, String scheduleName,
            OperationId operationId) {
        ScheduleStatusInfo schedule = getSchedule(repository, profileName, scheduleName);
        // An unknown schedule is left alone and nothing is stored.
        if (schedule != null) {
            schedule.setLastRunOperationId(operationId);
            SchedulerPersistence.getInstance().save(repository, schedule);
        }
    }

    /**
     * Runs again the stored schedules and the summary notification of a repository.
     */
    public synchronized void restartSchedulesForRepository(RepositoryConnectionInfo connection) {
        RepositoryDescriptor repository = new RepositoryDescriptor(connection);
        // Re-arms each stored schedule without saving it again.
        for (ScheduleStatusInfo schedule : SchedulerPersistence.getInstance().getSchedules(repository)) {
            createSchedule(repository, schedule, true);
        }
        Repository opened = new Repository(repository);
        try {
            SummaryNotification summary = opened.getRepositoryManager().processingQuery.querySummaryNotification();
            // A repository with no stored summary counts as inactive, which only clears any
            // summary timer.
            updateSummaryNotificationSchedule(summary != null && summary.isActive(), connection, repository);
        } finally {
            opened.close();
        }
    }

    /**
     * Mails the repository's summary notification every day at its time while it is active.
     */
    public synchronized void updateSummaryNotificationSchedule(boolean isActive, RepositoryConnectionInfo connection,
            RepositoryDescriptor repository) {
        // Each repository has one summary timer under this key. Disarming first drops any older
        // timer, so turning the summary off only cancels.
        String key = "summary|" + repository.getJdbcUrl() + "|" + repository.getUsername();
        disarm(key);
        if (!isActive) {
            return;
        }
        Repository opened = new Repository(repository);
        Calendar next = Calendar.getInstance();
        try {
            SummaryNotification summary = opened.getRepositoryManager().processingQuery.querySummaryNotification();
            // Takes today at the send hour and minute. Example: a send time of 06:30, checked at
            // 08:00, is already past, so the check below moves it to tomorrow at 06:30, an initial
            // delay of 22.5 hours.
            next.set(Calendar.HOUR_OF_DAY, summary.getSendHour());
            next.set(Calendar.MINUTE, summary.getSendMinute());
            next.set(Calendar.SECOND, 0);
        } finally {
            opened.close();
        }
        if (!next.getTime().after(new Date())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every 24 hours from that first time, and each run mails the summary from one day
        // back. Failures are caught and logged, since an exception would stop scheduleAtFixedRate
        // from running the task again.
        timers.put(key, executor.scheduleAtFixedRate(() -> {
            try {
                new SummaryNotificationMailer().send(repository, new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
            } catch (RuntimeException e) {
                logger.internal("Summary notification failed", e);
            }
        }, next.getTimeInMillis() - System.currentTimeMillis(), TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS));
    }

    /**
     * @return when an active schedule runs next after now, or null
     */
    public Date getNextFireTime(ScheduleStatusInfo schedule) {
        ScheduleCreateInfo info = schedule.getScheduleCreateInfo();
        // Suspended or ended schedules, and ones without a start time, get no time and therefore
        // no timer.
        if (!ScheduleState.fromString(schedule.getState()).isActive() || info == null || info.getStartTime() == null) {
            return null;
        }
        // This is an index into the Calendar fields below: 0 hour, 1 day, 2 week, 3 month. Any
        // other frequency, including a null one (which becomes "NULL"), gives -1.
        int field = Arrays.asList("HOURLY", "DAILY", "WEEKLY", "MONTHLY").indexOf(String.valueOf(info.getFrequency()).toUpperCase());
        Calendar next = Calendar.getInstance();
        next.setTime(info.getStartTime());
        // Steps from the start time one unit at a time until it is strictly after now. Example:
        // DAILY, starting two days ago at 09:00 and checked now at 10:00, adds three days and
        // gives tomorrow at 09:00.
        while (!next.getTime().after(new Date())) {
            // With no matching frequency, a start time that has passed yields no further run. A
            // start time still ahead is returned unchanged.
            if (field < 0) {
                return null;
            }
            next.add(new int[] {Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH}[field], 1);
        }
        return next.getTime();
    }

    private synchronized void changeState(RepositoryDescriptor repository, String profileName, String scheduleName, ScheduleState state) {
        String key = ScheduleMap.key(repository, profileName, scheduleName);
        ScheduleStatusInfo schedule = scheduleMap.get(key);
        // The state is stored by its enum name, which getNextFireTime reads back through
        // ScheduleState.fromString.
        schedule.setState(state.name());
        SchedulerPersistence.getInstance().save(repository, schedule);
        // Re-arming applies the new state: a suspended or ended schedule gets no timer, and a
        // resumed one gets its next time.
        arm(repository, key);
    }

    /**
     * Sets the timer of a schedule to its next time.
     */
    private void arm(RepositoryDescriptor repository, String key) {
        // Cancels the old timer first, so a schedule never has two.
        disarm(key);
        ScheduleStatusInfo schedule = scheduleMap.get(key);
        Date next = getNextFireTime(schedule);
        // This is set even when null, so a schedule with no pending run shows no next time.
        schedule.setNextFireTime(next);
        if (next != null) {
            timers.put(key, executor.schedule(() -> fire(repository, key), next.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }
    }

    private void disarm(String key) {
        ScheduledFuture<?> timer = timers.remove(key);
        if (timer != null) {
            // Passing false lets a firing that is already running finish.
            timer.cancel(false);
        }
    }

    /**
     * Kicks off the schedule's backup as its user, then sets its timer again.
     */
    private void fire(RepositoryDescriptor repository, String key) {
        ScheduleStatusInfo schedule = scheduleMap.get(key);
        // If the schedule was deleted after the timer was set, nothing runs.
        if (schedule == null) {
            return;
        }
        ScheduleCreateInfo info = schedule.getScheduleCreateInfo();
        // The connection is rebuilt from the descriptor, so the session maps the schedule's user
        // to this repository.
        RepositoryConnectionInfo connection = new RepositoryConnectionInfo(repository.getHost(), repository.getPort(),
                repository.getDatabaseName(), repository.getUsername(), repository.getPassword());
        // The service call below takes its caller from this context of the scheduler thread, so it
        // runs as the schedule's user.
        CallContext.setServerRun(new SnapManagerSession(new UserCredentials(info.getUserName(),
                new ArrayList<RepositoryMapping>(Arrays.asList(new RepositoryMapping(connection)))),
                new LoginCredentials(null, info.getUserName())));
        try {
            // The last flag is true only when the schedule's operation carries archive log prune
            // info.
            smo.kickOffScheduledBackup(info.getProfileName(), schedule.getName(), schedule.getOperation() != null
                    && schedule.getOperation().getArchivelogPruneInfo() != null);
        } catch (RuntimeException e) {
            logger.warn(MsgKey.SERVER_SCHEDULE_NOT_RUN, schedule.getName(), info.getProfileName(), e);
        } finally {
            // Clears the thread's session so the next task on this shared thread does not inherit
            // it.
            CallContext.setSession(null);
        }
        synchronized (this) {
            // Identity check: a schedule deleted, or replaced by updateSchedule, during the backup
            // gets no timer from this firing. A replacement has already armed its own.
            if (scheduleMap.get(key) == schedule) {
                arm(repository, key);
            }
        }
    }

    /**
     * The profile comes from the schedule's create info.
     */
    private static String profileOf(ScheduleStatusInfo schedule) {
        return schedule.getScheduleCreateInfo().getProfileName();
    }
}

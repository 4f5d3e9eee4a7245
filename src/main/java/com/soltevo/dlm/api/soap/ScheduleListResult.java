/*
 * Returns a profile's schedules to the caller as a service result. It adds the schedule window and
 * the schedule list to the error code, log messages and operation id that SnapManagerResult holds.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The schedules of a profile and the conflict window in minutes between scheduled runs.
 */
@Getter
@Setter
@NoArgsConstructor
public class ScheduleListResult extends SnapManagerResult {
    private int scheduleWindowInMinutes;
    private List<ScheduleStatusInfo> schedules;

    /**
     * Hands the four common fields to the base constructor first, then stores the window and the
     * list as given.
     */
    public ScheduleListResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId,
            int scheduleWindowInMinutes, List<ScheduleStatusInfo> schedules) {
        super(errorCode, errorString, logMessages, operationId);
        this.scheduleWindowInMinutes = scheduleWindowInMinutes;
        this.schedules = schedules;
    }
}

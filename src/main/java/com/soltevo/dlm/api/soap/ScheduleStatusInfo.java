package com.soltevo.dlm.api.soap;

import java.util.Date;

import com.soltevo.dlm.api.soap.common.OperationId;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A stored schedule: its name, state, creation settings, the backup it runs and the id of its last
 * run.
 */
@Getter
@Setter
@NoArgsConstructor
public class ScheduleStatusInfo {
    private String name;
    private String state;
    private ScheduleCreateInfo scheduleCreateInfo;
    private ScheduledBackupCreateOperation operation;
    private OperationId lastRunOperationId;
    /**
     * When the schedule runs next, or null when it will not.
     */
    private Date nextFireTime;
}

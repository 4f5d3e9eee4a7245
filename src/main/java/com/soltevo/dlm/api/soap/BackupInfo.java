/*
 * Serves both as one entry of a backup listing and, through its SnapManagerResult base, as the
 * whole reply of backupShow, so one type carries error fields and backup details. It has only the
 * no-argument constructor, so code filling it goes through the setters one field at a time.
 */
package com.soltevo.dlm.api.soap;

import java.util.Calendar;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.profile.RetentionClass;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The summary of one backup, with its change numbers when listed verbosely.
 */
@Getter
@Setter
@NoArgsConstructor
public class BackupInfo extends SnapManagerResult {
    private OperationId backupOperationId;
    private OperationCycleStatus operationStatus;
    private String label;
    private String comment;
    private RetentionClass retentionClass;
    private Calendar startDate;
    private String scope;
    private boolean online;
    private boolean free;
    private String recoveryStatus;
    private boolean hotBackup;
    private String protectionState;
    private String scheduleName;
    private DatabaseInfo databaseInfo;
}

/*
 * Pages through backups: backupListStart returns the first page, backupListNext takes the previous
 * one back, and moreResults tells whether another call is worthwhile.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One page of a profile's backup list, and whether more pages follow.
 */
@Getter
@Setter
@NoArgsConstructor
public class BackupListResult extends SnapManagerResult {
    private boolean moreResults;
    private List<BackupInfo> backups;

    /**
     * Passes the common fields to the superclass, then stores the page flag and the list as given.
     */
    public BackupListResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId,
            boolean moreResults, List<BackupInfo> backups) {
        super(errorCode, errorString, logMessages, operationId);
        this.moreResults = moreResults;
        this.backups = backups;
    }
}

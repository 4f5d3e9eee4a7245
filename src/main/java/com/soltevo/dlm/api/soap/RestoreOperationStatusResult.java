/*
 * Extends the operation status reply of getRestoreStatus with the RestoreResult of each restored
 * file, so one call reports both the operation's status and the per-file outcomes.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.OperationStatusResult;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.snapfile.api.restore.RestoreResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The status of a restore operation and the results of the files it restored.
 */
@Getter
@Setter
@NoArgsConstructor
public class RestoreOperationStatusResult extends OperationStatusResult {
    private List<RestoreResult> restoreResults;

    /**
     * Hands the error fields, status text and target operation's result to OperationStatusResult,
     * then stores the restore results list as given.
     */
    public RestoreOperationStatusResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId,
            String status, SnapManagerResult targetOperationResult, List<RestoreResult> restoreResults) {
        super(errorCode, errorString, logMessages, operationId, status, targetOperationResult);
        this.restoreResults = restoreResults;
    }
}

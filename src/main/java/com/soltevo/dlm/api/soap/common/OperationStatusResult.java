package com.soltevo.dlm.api.soap.common;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The status of an operation, and the result of the operation it reports on once that has ended.
 */
@Getter
@Setter
@NoArgsConstructor
public class OperationStatusResult extends SnapManagerResult {
    private String status;
    private SnapManagerResult targetOperationResult;

    public OperationStatusResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId, String status,
            SnapManagerResult targetOperationResult) {
        super(errorCode, errorString, logMessages, operationId);
        this.status = status;
        this.targetOperationResult = targetOperationResult;
    }
}

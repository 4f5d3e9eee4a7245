/*
 * Answers getRetentionDefaults by wrapping a RetentionInfo, the same type profileCreate and
 * profileUpdate accept, next to the common error fields.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The default backup retention policies.
 */
@Getter
@Setter
@NoArgsConstructor
public class RetentionInfoResult extends SnapManagerResult {
    private RetentionInfo retentionInfo;

    /**
     * Passes the common fields up and keeps the RetentionInfo by reference.
     */
    public RetentionInfoResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId,
            RetentionInfo retentionInfo) {
        super(errorCode, errorString, logMessages, operationId);
        this.retentionInfo = retentionInfo;
    }
}

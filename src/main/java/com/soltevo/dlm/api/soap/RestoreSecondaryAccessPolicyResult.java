/*
 * Answers getRestoreSecondaryAccessPolicy with the configured policy as plain text, in the common
 * SnapManagerResult shape with its error fields.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The configured policy for reaching secondary storage during a restore.
 */
@Getter
@Setter
@NoArgsConstructor
public class RestoreSecondaryAccessPolicyResult extends SnapManagerResult {
    private String restoreSecondaryAccessPolicy;

    /**
     * Forwards the four common fields to SnapManagerResult, then stores the policy text unchanged,
     * so an absent policy stays null.
     */
    public RestoreSecondaryAccessPolicyResult(int errorCode, String errorString, List<String> logMessages,
            OperationId operationId, String restoreSecondaryAccessPolicy) {
        super(errorCode, errorString, logMessages, operationId);
        this.restoreSecondaryAccessPolicy = restoreSecondaryAccessPolicy;
    }
}

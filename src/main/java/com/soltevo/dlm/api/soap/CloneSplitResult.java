/*
 * Answers getSplitResult with a split's numeric progress and its textual status, stage and overall
 * log, plus the inherited error fields.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The outcome of a clone split: its progress, status, stage message and collected log.
 */
@Getter
@Setter
@NoArgsConstructor
public class CloneSplitResult extends SnapManagerResult {
    private int progress;
    private String operationStatus;
    private String stageMessage;
    private String overallLogMessage;

    /**
     * Java requires the superclass call first, so the four common fields are set before the four
     * split fields, which are stored as given in parameter order.
     */
    public CloneSplitResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId, int progress,
            String operationStatus, String stageMessage, String overallLogMessage) {
        super(errorCode, errorString, logMessages, operationId);
        this.progress = progress;
        this.operationStatus = operationStatus;
        this.stageMessage = stageMessage;
        this.overallLogMessage = overallLogMessage;
    }
}

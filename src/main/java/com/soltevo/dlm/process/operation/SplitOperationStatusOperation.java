/*
 * Loads the split's record by id or label within the profile and reports its stored status. The
 * progress percentage comes from progress, which SplitResultOperation also calls. The storage job
 * is asked for progress only when the record is not SUCCESS and has a job id.
 */
package com.soltevo.dlm.process.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.SplitStatusResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * The status of a split, named by label, id or both: its record's status (RUNNING until the
 * poller ended it) and how far its storage job got.
 */
public class SplitOperationStatusOperation extends ShowOperation<SplitStatusResult> {

    @Autowired
    private SnapFileService snapFileService;

    public SplitOperationStatusOperation(SnapManagerSession snapManagerSession, String profileName, String splitLabel, OperationId splitId) {
        super(snapManagerSession, profileName, splitLabel, splitId);
    }

    @Override
    public void validate() {
        // Overrides the parent check to drop the not-both rule, so a label and an id may be given
        // together.
        ValidationUtils.validateLabelOrId(label, id);
    }

    @Override
    protected SplitStatusResult doExecute() {
        CloneSplitOperationCycle split = lookupRequiredOperationCycle(CloneSplitOperationCycle.class, id, label, getProfile(), null);
        SplitStatusResult result = new SplitStatusResult();
        // The reported id is the split record's id, not this operation's.
        result.setOperationId(new OperationId(split.getId()));
        result.setOperationStatus(split.getStatus().name());
        result.setProgress(progress(snapFileService, split));
        return result;
    }

    static int progress(SnapFileService snapFileService, CloneSplitOperationCycle split) {
        // SUCCESS gives 100 without asking the service, and a record with no job id gives 0.
        // Otherwise the job's own figure is returned, so a FAILED split whose job stopped at 40
        // reports 40.
        return split.getStatus() == OperationCycleStatus.SUCCESS ? 100 : split.getJobId() == null ? 0
                : snapFileService.getSplitJob(split.getJobId()).getProgress();
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SPLIT_STATUS_OPERATION_NAME);
    }
}

/*
 * Loads the split record by label or id and refuses unless its status is RUNNING. It then asks the
 * storage service to stop the job the caller named, and logs the stop with the profile name that
 * will not be created. The record itself is not changed here.
 */
package com.soltevo.dlm.process.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.CloneSplitStopResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Stops a running split's storage job; the clone stays on its backup's storage, the poller ends
 * the split's record, and the profile the split would have made is not made.
 */
public class StopCloneSplitOperation extends ShowOperation<CloneSplitStopResult> {

    private static final NALogger logger = NALogger.getLogger(StopCloneSplitOperation.class);

    /**
     * The job stopped is this caller-given value, not split.getJobId().
     */
    private final String jobId;
    /**
     * Used only in the log message.
     */
    private final String newProfileName;

    @Autowired
    private SnapFileService snapFileService;

    public StopCloneSplitOperation(SnapManagerSession snapManagerSession, String profileName, String splitLabel, OperationId splitId,
            String jobId, String newProfileName) {
        super(snapManagerSession, profileName, splitLabel, splitId);
        this.jobId = jobId;
        this.newProfileName = newProfileName;
    }

    @Override
    protected CloneSplitStopResult doExecute() {
        CloneSplitOperationCycle split = lookupRequiredOperationCycle(CloneSplitOperationCycle.class, id, label, getProfile(), null);
        // Splits already marked SUCCESS or FAILED cannot be stopped; the logged error text becomes
        // the exception message.
        if (split.getStatus() != OperationCycleStatus.RUNNING) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_SPLIT_STOP_NOT_RUNNING, split.getLabel()));
        }
        snapFileService.stopSplit(jobId);
        logger.info(MsgKey.PROCESS_OPERATION_SPLIT_STOP_DONE, split.getLabel(), newProfileName);
        CloneSplitStopResult result = new CloneSplitStopResult();
        // The result carries this operation's id, not the split's.
        result.setOperationId(getOperationId());
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SPLIT_STOP_OPERATION_NAME);
    }
}

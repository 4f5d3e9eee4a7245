/*
 * Looks the clone up by label or id. It refuses a clone that has no recorded connection, whose id
 * is in the set of clones being split, or that is already split. Otherwise the storage service
 * estimates the split from the artifact of the clone's connection. The set comes from the caller
 * and is only read here.
 */
package com.soltevo.dlm.process.operation;

import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.SplitEstimateResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Estimates what splitting a clone off its backup's storage copies; for a clone that is neither
 * split nor being split.
 */
public class CloneSplitEstimateOperation extends ShowOperation<SplitEstimateResult> {

    private static final NALogger logger = NALogger.getLogger(CloneSplitEstimateOperation.class);

    /**
     * Ids of clones with a split in progress, given by the caller. Only contains is used on it.
     */
    private final HashSet<String> cloneIdsBeingSplit;

    @Autowired
    private SnapFileService snapFileService;

    public CloneSplitEstimateOperation(SnapManagerSession snapManagerSession, String profileName, HashSet<String> cloneIdsBeingSplit,
            String cloneLabel, OperationId cloneId) {
        super(snapManagerSession, profileName, cloneLabel, cloneId);
        this.cloneIdsBeingSplit = cloneIdsBeingSplit;
    }

    @Override
    protected SplitEstimateResult doExecute() {
        CloneOperationCycle clone = lookupRequiredOperationCycle(CloneOperationCycle.class, id, label, getProfile(), null);
        // Unlike CloneSplitOperation, this checks for a recorded connection rather than SUCCESS
        // status, though the error still reports the status.
        if (clone.getConnection() == null || cloneIdsBeingSplit.contains(clone.getId())
                || clone.isSplit()) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_CLONE_SPLIT_CLONE_NOT_USABLE, clone.getLabel(), clone.getId(),
                    clone.getStatus()));
        }
        SplitEstimateResult result = new SplitEstimateResult();
        result.setOperationId(getOperationId());
        // The service's estimate goes straight into the result.
        result.setEstimatedBytes(snapFileService.estimateSplit(clone.getConnection().getTypedArtifact()));
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_SPLIT_ESTIMATE_OPERATION_NAME);
    }
}

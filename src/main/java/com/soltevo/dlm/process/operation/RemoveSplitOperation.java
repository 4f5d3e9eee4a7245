/*
 * Finds the clone split cycle of the profile by id or label and deletes its record through the
 * repository manager. It refuses with an OperationException while the split is running, and on
 * success returns code 0 with the operation id.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Removes the record of a split that is not running.
 */
public class RemoveSplitOperation extends ShowOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(RemoveSplitOperation.class);

    public RemoveSplitOperation(SnapManagerSession snapManagerSession, String profileName, String splitLabel, OperationId splitId) {
        super(snapManagerSession, profileName, splitLabel, splitId);
    }

    @Override
    protected SnapManagerResult doExecute() {
        CloneSplitOperationCycle split = lookupRequiredOperationCycle(CloneSplitOperationCycle.class, id, label, getProfile(), null);
        // Only RUNNING blocks removal; every other status falls through to the delete.
        if (split.getStatus() == OperationCycleStatus.RUNNING) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_MANAGE_CLONE_SPLIT_IN_PROGRESS, split.getId(), split
                    .getLabel()));
        }
        // This step only deletes the record through the repository manager and takes no action on
        // storage.
        getRepositoryManager().delete(split);
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SPLIT_REMOVE_OPERATION_NAME);
    }
}

/*
 * Looks the split record up by label or id, wraps its id as an OperationId, and returns an
 * OperationStatusResult. The result carries the record's status name and whatever result the
 * operation manager holds under that id.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.OperationStatusResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.server.OperationManager;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The status of a split as an operation status: its record's status, with the result of the split
 * operation that the server keeps.
 */
public class CloneSplitStatusOperation extends ShowOperation<OperationStatusResult> {

    /**
     * The server's store of operation results, queried with the split's id.
     */
    private final OperationManager operationManager;

    public CloneSplitStatusOperation(SnapManagerSession snapManagerSession, String profileName, String splitLabel, OperationId splitId,
            OperationManager operationManager) {
        super(snapManagerSession, profileName, splitLabel, splitId);
        this.operationManager = operationManager;
    }

    @Override
    protected OperationStatusResult doExecute() {
        CloneSplitOperationCycle split = lookupRequiredOperationCycle(CloneSplitOperationCycle.class, id, label, getProfile(), null);
        // The manager is keyed by OperationId, so the record's id is wrapped before the lookup.
        OperationId splitId = new OperationId(split.getId());
        return new OperationStatusResult(0, null, null, splitId, split.getStatus().name(), operationManager.getResult(splitId));
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_SPLIT_STATUS_OPERATION_NAME);
    }
}

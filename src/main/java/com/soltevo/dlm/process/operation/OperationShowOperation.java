/*
 * Shows one operation cycle of the profile, found by the id or label the caller gave. The cycle is
 * reported in the same form as the operation list, through OperationListOperation.info.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.OperationShowResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Shows one operation of a profile, by its label or id.
 */
public class OperationShowOperation extends ShowOperation<OperationShowResult> {

    public OperationShowOperation(SnapManagerSession snapManagerSession, String profileName, String operationLabel, OperationId operationId) {
        super(snapManagerSession, profileName, operationLabel, operationId);
    }

    @Override
    protected OperationShowResult doExecute() {
        OperationShowResult result = new OperationShowResult();
        result.setOperationId(getOperationId());
        // Passing the base class OperationCycle lets the lookup match a cycle of any kind. The
        // label and id are the fields the constructor handed to ShowOperation.
        result.setOperation(OperationListOperation.info(lookupRequiredOperationCycle(OperationCycle.class, id, label, getProfile(), null),
                getProfileName()));
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_OPERATION_SHOW_OPERATION_NAME);
    }
}

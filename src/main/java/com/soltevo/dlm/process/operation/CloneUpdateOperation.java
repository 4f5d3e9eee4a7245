/*
 * Updates the stored comment of one clone of a profile. validate runs the base checks and then the
 * label-or-id check. doExecute finds the clone cycle in the repository, sets its comment, commits,
 * and returns a success result.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Changes the comment of a clone, named by label or id.
 */
public class CloneUpdateOperation extends ManageOperation<SnapManagerResult> {

    private final String comment;

    public CloneUpdateOperation(SnapManagerSession snapManagerSession, String profileName, String cloneLabel, OperationId cloneId,
            String comment) {
        super(snapManagerSession, profileName, cloneLabel, cloneId, false);
        this.comment = comment;
    }

    @Override
    public void validate() {
        super.validate();
        validateLabelOrId();
    }

    @Override
    protected SnapManagerResult doExecute() {
        // Passing CloneOperationCycle.class limits the lookup to clone cycles of this profile,
        // searched by the id or label given to the constructor.
        lookupRequiredOperationCycle(CloneOperationCycle.class, targetOperationId, targetOperationLabel, getProfile(), null).setComments(comment);
        // The commit runs before the good result is built, so a failing commit ends the operation
        // without a success result.
        getRepository().commit();
        return constructGoodResult();
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.UPDATE_CLONE;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_UPDATE_OPERATION_NAME);
    }
}

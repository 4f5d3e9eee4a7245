/*
 * Removes the repository records of a clone that was split off its backup. It deletes the clone's
 * split-operation records first and then the clone record itself. A clone that is not split is
 * refused with an exception before anything is deleted. The database name is read from the clone's
 * container before the deletion, so the log message can still name it afterwards.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Detaches a clone that was split off its backup from the profile: its records (with those of its
 * splits) go, while its database and storage stay as a database of their own.
 */
public class CloneDetachOperation extends ManageOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(CloneDetachOperation.class);

    public CloneDetachOperation(SnapManagerSession snapManagerSession, String profileName, String cloneLabel, OperationId cloneId) {
        super(snapManagerSession, profileName, cloneLabel, cloneId, false);
    }

    @Override
    public void validate() {
        super.validate();
        validateLabelOrId();
    }

    @Override
    protected SnapManagerResult doExecute() {
        CloneOperationCycle clone = lookupRequiredOperationCycle(CloneOperationCycle.class, targetOperationId, targetOperationLabel,
                getProfile(), null);
        // This check runs before any deletion, so refusing an unsplit clone leaves all of its
        // records in place.
        if (!clone.isSplit()) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_CLONE_DETACH_NOT_SPLIT, clone.getLabel(), clone.getId()));
        }
        // Every split record whose splitClone is this clone is deleted before the clone, so no
        // split is left referring to a removed clone.
        for (CloneSplitOperationCycle split : getRepository().getSession().createQuery("from CloneSplitOperationCycle s"
                + " where s.splitClone = :clone", CloneSplitOperationCycle.class).setParameter("clone", clone).list()) {
            getRepositoryManager().delete(split);
        }
        // The name is read while the clone is still held, for use in the log message after the
        // delete.
        String sid = clone.getDatabaseInstanceContainer().getName();
        getRepositoryManager().delete(clone);
        logger.info(MsgKey.PROCESS_OPERATION_CLONE_DETACH_DONE, clone.getLabel(), sid);
        return constructGoodResult();
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.DETACH_CLONE;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_DETACH_OPERATION_NAME);
    }
}

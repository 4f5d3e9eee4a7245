/*
 * Removes a clone, chosen by label or id, by destroying the cloned database instance,
 * disconnecting its storage and deleting its repository records. Removal is refused while the
 * clone's id is in the shared set of clones being split, and while the clone operation is still
 * running. Both host and database sessions are opened before teardown. Teardown runs only for
 * clones whose operation succeeded; with force, a teardown failure is logged and the records are
 * deleted anyway.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.services.common.SessionManager;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.utilities.MsgKey;

import java.rmi.RemoteException;
import java.util.HashSet;

/**
 * ManageRemoveCloneOperation identifies a clone by profile, label/id, destroys the cloned database instance, disconnects it and removes
 * the records from the repository. If the -force option is used, the repository is adjusted even when destroying or disconnecting fails.
 */
public class ManageRemoveCloneOperation extends ManageOperation<SnapManagerResult> {
    private static final NALogger logger = NALogger.getLogger(ManageRemoveCloneOperation.class);

    /**
     * Ids of clones with a split in progress; checked by id before any session is opened.
     */
    private HashSet<String> cloneIdsBeingSplit;

    public ManageRemoveCloneOperation(SnapManagerSession snapManagerSession, HashSet<String> cloneIdsBeingSplit, String profileName,
            String cloneLabel, OperationId cloneOperationId, boolean isForce) {
        // Uses the constructor without scope, so scope stays null for clone removal.
        super(snapManagerSession, profileName, cloneLabel, cloneOperationId, isForce);

        this.cloneIdsBeingSplit = cloneIdsBeingSplit;
    }

    @Override
    public void validate() {
        // validate that id and label are not both given
        super.validate();

        // validate the unique existence of id or label
        validateLabelOrId();
    }

    @Override
    protected SnapManagerResult doExecute() {
        doRemoveClone();

        return constructGoodResult();
    }

    private void doRemoveClone() {

        // lookup and verify the clone
        CloneOperationCycle cloneOpCycle = lookupCloneOperationCycle();

        // clone cannot be removed if the corresponding clone split operation
        // is running
        if (cloneIdsBeingSplit.contains(cloneOpCycle.getId())) {
            String error = logger.error(MsgKey.PROCESS_OPERATION_MANAGE_CLONE_SPLIT_IN_PROGRESS,
                    new Object[]{cloneOpCycle.getId(), cloneOpCycle.getLabel()});
            throw new OperationException(error);
        }

        // open sessions
        this.getSessionManager().openHostSession(getProfile());
        this.getSessionManager().openDatabaseSession(getProfile());

        doNukeClone(cloneOpCycle, this.getSessionManager(), this.isForce());
    }

    private CloneOperationCycle lookupCloneOperationCycle() {
        return lookupRequiredOperationCycle(CloneOperationCycle.class, targetOperationId, targetOperationLabel);
    }

    private void doNukeClone(CloneOperationCycle cloneOpCycleToRemove, SessionManager sessionManager, boolean isForced) {

        logger.info(MsgKey.PROCESS_OPERATION_MANAGE_PURGING_CLONE,
                new Object[]{Utils.nullSafeString(cloneOpCycleToRemove.getLabel()), cloneOpCycleToRemove.getId()});

        // Records the force flag on the clone cycle before teardown, so the deleted record shows a
        // forced removal.
        cloneOpCycleToRemove.setIsForced(isForced);

        // Only a successful clone has a live instance and connection to tear down; a clone in any
        // other status, apart from running, skips straight to deleting its records.
        if (cloneOpCycleToRemove.getCurrentStatus().isSuccess()) {
            try {
                HostSession hostSession = sessionManager.getHostSession();
                DatabaseSession databaseSession = sessionManager.getDatabaseSession();

                DatabaseInstanceContainer clonedDatabase = cloneOpCycleToRemove.getDatabaseInstanceContainer();
                DatabaseInstanceContainer originalDatabase = cloneOpCycleToRemove.getClonedFrom().getDatabaseInstanceContainer();
                // puts in session cache
                databaseSession.useExistingDatabaseContainer(originalDatabase);

                // destroy the cloned database instance
                databaseSession.destroyInstance(clonedDatabase);

                // disconnect the clone's storage
                hostSession.performDisconnect(cloneOpCycleToRemove.getConnection().getTypedArtifact());
            } catch (RuntimeException e) {
                // with force, the repository entry is removed anyway
                if (isForced) {
                    logger.error(MsgKey.PROCESS_OPERATION_CLONE_FORCE_REPOSITORY_DELETE, e);
                } else {
                    throw e;
                }
            }
        } else if (cloneOpCycleToRemove.getCurrentStatus().isRunning()) {
            // A clone whose operation is still running cannot be removed, with or without force.
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_MANAGE_CLONE_INCOMPLETE,
                    new Object[]{cloneOpCycleToRemove.getId(), "smo", "smo"}));
        }

        // Sever database and host entities.
        cloneOpCycleToRemove.severAssociations();
        // Associations and the clonedFrom link are cleared and the cycle is marked as being
        // deleted before the repository delete is issued.
        cloneOpCycleToRemove.setClonedFrom(null);
        cloneOpCycleToRemove.setBeingDeleted(true);

        getRepositoryManager().delete(cloneOpCycleToRemove);
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.REMOVE_CLONE;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_MANAGE_REMOVE_CLONE_OPERATION_NAME);
    }

    @Override
    public void assertRunnableOnLocalhost() throws RemoteException {
        // Requires the clone operation itself to have run on this host, checked by id or label.
        assertOperationWasRunUponLocalhost(getTargetOperationId(), getTargetOperationLabel());
    }
}

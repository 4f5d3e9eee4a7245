/*
 * Specializes the remove-backup operation so that the selected backups are freed instead of
 * deleted. It plugs a pruner fixed to the ALWAYS_FREE action and a BackupFreer into the superclass
 * hooks. It reports FREE_BACKUP as its operation type and logs how many backups were freed. Apart
 * from the action, the remover class, the operation type and the message keys, it matches
 * BackupDeleteOperation line for line. The autowired collaborators exist only after Spring injects
 * them, so the two factory methods depend on being called after construction.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

import org.springframework.beans.factory.annotation.Autowired;

/*
 * Implements an operation that frees backups.
 */
public class BackupFreeOperation extends ManageRemoveBackupOperation {

    private static final NALogger logger =
        NALogger.getLogger(BackupFreeOperation.class);
    
    // -----------------------------------------------------------------------//
    // Data Members
    // -----------------------------------------------------------------------//
    @Autowired
    private SnapFileArtifactInspector snapFileArtifactInspector;
    /**
     * Null until injection; it is handed only to the pruner, never to the freer.
     */
    @Autowired
    private BackupDatasetUtils        backupDatasetUtils;
    @Autowired
    private ProfileDatasetUtils		  profileDatasetUtils;
	

    // -----------------------------------------------------------------------//
    // Constructors
    // -----------------------------------------------------------------------//    
    public BackupFreeOperation(SnapManagerSession snapManagerSession, String profileName, String targetOperationLabel, OperationId targetOperationId, String scope, boolean isAll, boolean isForce) {
        super(snapManagerSession, profileName, targetOperationLabel, targetOperationId, scope, isAll, isForce);
    }

    /**
     * The retention infos travel with the pruner, but ALWAYS_FREE frees every selected backup
     * whatever they say.
     */
    @Override
    protected BackupPruner createBackupPruner() {
        // create a pruner that always frees the selected backups
        return  new BackupPruner(getProfile(),
                                 getSessionManager(),
                                 snapFileArtifactInspector,
                                 profileDatasetUtils,
                                 backupDatasetUtils,
                                 createRetentionPolicyInfos(), isForce(), BackupPruner.PruneAction.ALWAYS_FREE);
    }

    @Override
    protected BackupRemover createBackupRemover() {
        // The freer gets the same session, inspector, profile utilities and force flag as the
        // pruner, so both apply one force setting.
        return new BackupFreer(getSessionManager(), snapFileArtifactInspector, profileDatasetUtils, isForce());
    }


    @Override
    public ManageOperationType getManageOperationType() {
        // FREE_BACKUP, rather than REMOVE_BACKUP, is what tells this operation apart from the
        // delete variant where the operation type is checked.
        return ManageOperationType.FREE_BACKUP;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKUP_FREE_OPERATION_NAME);
    }

    @Override
    protected void logBackupsPruned(BackupPruner.PruneBackupsResult pruneBackupsResult) {
        // Zero freed backups is a warning; any positive count is logged at info with that number.
        if (pruneBackupsResult.getSucceeded() == 0) {
            logger.warn(MsgKey.PROCESS_OPERATION_MANAGER_NO_BACKUPS_FREED);
        } else {
            logger.info(MsgKey.PROCESS_OPERATION_MANAGER_FREED_BACKUPS, pruneBackupsResult.getSucceeded());
        }
    }
}

/*
 * Specializes the remove-backup operation so that every selected backup is deleted outright rather
 * than judged against retention. It supplies the superclass hooks: a pruner fixed to the
 * ALWAYS_DELETE action, a BackupDeleter as the remover, the REMOVE_BACKUP operation type, a
 * localized name and the summary log. Both factories are built from the same injected inspector
 * and dataset utilities plus the inherited force flag. The injected fields are filled only after
 * the constructor returns, so the factories must not be called during construction.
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
 * Implements an operation that deletes backups.
 */
public class BackupDeleteOperation extends ManageRemoveBackupOperation {

    private static final NALogger logger =
        NALogger.getLogger(BackupDeleteOperation.class);
    
    // -----------------------------------------------------------------------//
    // Data Members
    // -----------------------------------------------------------------------//
    @Autowired
    private SnapFileArtifactInspector snapFileArtifactInspector;
    /**
     * Like the inspector above, this stays null until Spring injects it after construction.
     */
    @Autowired
    private BackupDatasetUtils        backupDatasetUtils;
    @Autowired
    private ProfileDatasetUtils		  profileDatasetUtils;
    // -----------------------------------------------------------------------//
    // Constructors
    // -----------------------------------------------------------------------//
    public BackupDeleteOperation(SnapManagerSession snapManagerSession, String profileName, String targetOperationLabel, OperationId targetOperationId, String scope, boolean isAll, boolean isForce) {
        super(snapManagerSession, profileName, targetOperationLabel, targetOperationId, scope, isAll, isForce);
    }

    /**
     * Retention policy infos are still passed in, but the ALWAYS_DELETE action makes the pruner
     * delete the selected backups regardless of retention.
     */
    @Override
    protected BackupPruner createBackupPruner() {
        // create a pruner that always deletes the selected backups
        return  new BackupPruner(getProfile(), getSessionManager(),
                                 snapFileArtifactInspector,
                                 profileDatasetUtils,
                                 backupDatasetUtils,
                                 createRetentionPolicyInfos(), isForce(), BackupPruner.PruneAction.ALWAYS_DELETE);

    }
    @Override
    protected BackupRemover createBackupRemover() {
        // The deleter shares the pruner's session, inspector, profile utilities and force flag; it
        // does not take the backup dataset utilities.
        return new BackupDeleter(getSessionManager(), snapFileArtifactInspector,profileDatasetUtils, isForce());
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.REMOVE_BACKUP;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_MANAGE_REMOVE_BACKUP_OPERATION_NAME);
    }

    @Override
    protected void logBackupsPruned(BackupPruner.PruneBackupsResult pruneBackupsResult) {
        // A run that removes no backups is logged as a warning; otherwise the success count goes
        // into the info message, so 3 deleted backups log 3.
        if (pruneBackupsResult.getSucceeded() == 0) {
            logger.warn(MsgKey.PROCESS_OPERATION_MANAGER_NO_BACKUPS_PURGED);
        } else {
            logger.info(MsgKey.PROCESS_OPERATION_MANAGER_PURGED_BACKUPS, pruneBackupsResult.getSucceeded());
        }
    }
}

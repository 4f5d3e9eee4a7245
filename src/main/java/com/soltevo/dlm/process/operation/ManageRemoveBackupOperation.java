/*
 * Removes one backup chosen by label or id, or prunes every backup of the profile when isAll is
 * set. Validation demands exactly one of these three selectors. A single removal first applies
 * archive-log retention guards, which force bypasses, and then hands the backup to a
 * BackupRemover. Subclasses supply the pruner, the remover and the logging of prune results, and
 * createRetentionPolicyInfos() describes an isAll prune as a policy that keeps nothing.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.repository.processing.ArchivelogBackupOperationCycle;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.utilities.MsgKey;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ManageRemoveBackupOperation removes a backup identified by profile and label/id, or prunes all backups of the profile.
 */
public abstract class ManageRemoveBackupOperation extends ManageOperation<SnapManagerResult> {
    private static final NALogger logger = NALogger.getLogger(ManageRemoveBackupOperation.class);

    /**
     * When true, every backup of the profile is pruned instead of one backup being removed.
     */
    private final boolean isAll;

    public ManageRemoveBackupOperation(SnapManagerSession snapManagerSession, String profileName, String targetOperationLabel,
            OperationId targetOperationId, String scope, boolean isAll, boolean isForce) {
        super(snapManagerSession, profileName, targetOperationLabel, scope, targetOperationId, isForce);

        this.isAll = isAll;
    }

    @Override
    public void validate() {
        // validate that id and label are not both given
        super.validate();

        // validate the unique existence of id, label, or retain
        validateLabelOrIdOrRetain();
    }

    private void validateLabelOrIdOrRetain() {
        // Counts how many selectors are present: for example id plus label gives 2 and fails as
        // too many, while none gives 0 and fails as missing.
        int cnt = 0;
        if (isAll) {
            cnt++;
        }
        if (!Utils.isEmpty(this.getTargetOperationId())) {
            cnt++;
        }
        if (!Utils.isEmpty(this.getTargetOperationLabel())) {
            cnt++;
        }
        if (cnt > 1) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_MANAGE_REMOVE_BACKUP_TOO_MANY_PARAMETERS));
        } else if (cnt < 1) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_MANAGE_ID_OR_LABEL_OR_RETAIN));
        }
    }

    @Override
    protected SnapManagerResult doExecute() {
        removeBackup();

        return constructGoodResult();
    }

    private void removeBackup() {
        // open sessions
        this.getSessionManager().openHostSession(getProfile());
        // Both host and database sessions are opened up front, before either the prune or the
        // single removal runs.
        this.getSessionManager().openDatabaseSession(getProfile());

        if (isAll) {
            BackupPruner backupPruner = createBackupPruner();
            BackupPruner.PruneBackupsResult pruneBackupsResult = backupPruner.pruneAllBackups();
            logBackupsPruned(pruneBackupsResult);
        } else {
            // lookup backup
            BackupOperationCycle backupOperationCycle = lookupBackupOperationCycle();

            // Check if given archivelog backup can be manually deleted/freed by user.
            // Without force, a successful log level backup whose retention duration
            // has not expired cannot be removed.
            if (backupOperationCycle.getScope().isLogs() && !isForce()) {
                // The cast relies on logs-scope backups always being archive-log backup cycles.
                ArchivelogBackupOperationCycle archivelogBackupOperationCycle = (ArchivelogBackupOperationCycle)backupOperationCycle;
                // Without force, a successful archive-log backup still inside its retention
                // duration is always refused; the message names the data backup it was taken with,
                // when there is one.
                if (archivelogBackupOperationCycle.getStatus().isSuccess() && !BackupPruner.isArchivelogBackupExpiredRetentionDuration(
                        getProfile(), archivelogBackupOperationCycle)) {
                    // name the data backup when the log level backup is associated with one
                    if (BackupPruner.isIncludedAlongWithDataBackup(archivelogBackupOperationCycle)) {
                        throw new OperationException(logger.error(
                                MsgKey.PROCESS_OPERATION_BACKUP_UNABLE_TO_DELETE_OR_FREE_ARCHIVELOG_BACKUP, new Object[]{archivelogBackupOperationCycle.getLabel(),
                                archivelogBackupOperationCycle.getIncludedAlongWith().getLabel()}));
                    } else {
                        // Log level backup exists on disk without associated data backup, notify user without label of data backup.
                        throw new OperationException(logger.error(MsgKey.PROCESS_COMMON_UNABLE_TO_DELETE_OR_FREE_ARCHIVELOG_BACKUP,
                                new Object[]{archivelogBackupOperationCycle.getLabel()}));
                    }
                } else {
                    // log level backup is not successful or expired; still refused while associated with a data backup
                    if (BackupPruner.isIncludedAlongWithDataBackup(archivelogBackupOperationCycle)) {
                        // An archive-log backup that failed or has expired is still refused while
                        // it belongs to a data backup, so it cannot be removed apart from that
                        // backup.
                        throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_BACKUP_UNABLE_TO_DELETE_OR_FREE_ASSOCIATED_ARCHIVELOG_BACKUP,
                                new Object[]{archivelogBackupOperationCycle.getLabel(), archivelogBackupOperationCycle.getIncludedAlongWith().getLabel()}));
                    }
                }
            }
            // remove the backup
            removeBackup(backupOperationCycle);
        }
    }

    private void removeBackup(BackupOperationCycle backupOperationCycle) {
        BackupRemover backupRemover = createBackupRemover();
        backupRemover.removeBackup(backupOperationCycle);
    }

    protected Collection<RetentionPolicyInfo> createRetentionPolicyInfos() {
        Collection<RetentionPolicyInfo> retentionPolicyInfos = new ArrayList<RetentionPolicyInfo>();

        // Only an isAll prune has policy entries; a single removal returns null.
        if (!isAll) {
            return null;
        }

        for (RetentionClass retentionClass : RetentionClass.valuesNotUnlimited()) {
            RetentionPolicyInfo retentionPolicyInfo = new RetentionPolicyInfo();

            // Zero backups and zero duration for every limited retention class means nothing is
            // retained, matching a prune of all backups.
            retentionPolicyInfo.setBackupsToRetain(0);
            retentionPolicyInfo.setDuration(0);
            retentionPolicyInfo.setRetentionClass(retentionClass.name());

            retentionPolicyInfos.add(retentionPolicyInfo);
        }

        return retentionPolicyInfos;
    }

    protected abstract BackupPruner createBackupPruner();

    protected abstract BackupRemover createBackupRemover();

    protected abstract void logBackupsPruned(BackupPruner.PruneBackupsResult pruneBackupsResult);
}

/*
 * Deletes a backup through the BackupRemover hook: its snapshot group is removed on the host, any
 * link between a database backup and the archive-log backup taken along with it is cleared from
 * both sides, and then the repository record is deleted.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.dlm.repository.processing.ArchivelogBackupOperationCycle;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseBackupOperationCycle;
import com.soltevo.dlm.services.common.SessionManager;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

/**
 * Deletes a backup: its snapshots, primary and secondary, and its record. An archive-log backup
 * taken along with it stays, as a backup of its own.
 */
public class BackupDeleter extends BackupRemover {

    public BackupDeleter(SessionManager sessionManager, SnapFileArtifactInspector snapFileArtifactInspector,
            ProfileDatasetUtils profileDatasetUtils, boolean isForced) {
        super(sessionManager, snapFileArtifactInspector, profileDatasetUtils, isForced);
    }

    @Override
    protected void remove(BackupOperationCycle backup, HostSession hostSession) {
        if (backup.getSnapPointGroup() != null) {
            // Unlike BackupFreer, the last argument is true here and no existence check is made
            // first.
            hostSession.deleteSnapPointGroup(backup.getSnapPointGroup().getTypedArtifact(), true, true);
        }
        // Both links are cleared so the archive-log backup that remains no longer points at the
        // deleted cycle.
        if (backup instanceof DatabaseBackupOperationCycle && ((DatabaseBackupOperationCycle) backup).getIncludedArchivelogBackup() != null) {
            ArchivelogBackupOperationCycle logs = ((DatabaseBackupOperationCycle) backup).getIncludedArchivelogBackup();
            logs.setIncludedAlongWith(null);
            ((DatabaseBackupOperationCycle) backup).setIncludedArchivelogBackup(null);
        }
        // Deleting the archive-log side clears the database backup's reference instead, and that
        // database backup stays.
        if (backup instanceof ArchivelogBackupOperationCycle && ((ArchivelogBackupOperationCycle) backup).getIncludedAlongWith() != null) {
            ((ArchivelogBackupOperationCycle) backup).getIncludedAlongWith().setIncludedArchivelogBackup(null);
        }
        backup.getRepository().getRepositoryManager().delete(backup);
    }
}

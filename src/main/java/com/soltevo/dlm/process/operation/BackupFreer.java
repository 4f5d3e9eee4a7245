/*
 * Frees a backup through the BackupRemover hook by deleting its snapshot group on the host, when
 * one is recorded and still exists, and marking the record free.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.services.common.SessionManager;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

/**
 * Frees a backup: its primary snapshots go, its record and any secondary copy stay.
 */
public class BackupFreer extends BackupRemover {

    public BackupFreer(SessionManager sessionManager, SnapFileArtifactInspector snapFileArtifactInspector,
            ProfileDatasetUtils profileDatasetUtils, boolean isForced) {
        super(sessionManager, snapFileArtifactInspector, profileDatasetUtils, isForced);
    }

    @Override
    protected void remove(BackupOperationCycle backup, HostSession hostSession) {
        // When the snapshots are already gone the delete is skipped and the backup is still marked
        // free.
        if (backup.getSnapPointGroup() != null && snapFileArtifactInspector.exists(backup.getSnapPointGroup().getTypedArtifact(), false)) {
            hostSession.deleteSnapPointGroup(backup.getSnapPointGroup().getTypedArtifact(), true, false);
        }
        backup.setIsFree(true);
    }
}

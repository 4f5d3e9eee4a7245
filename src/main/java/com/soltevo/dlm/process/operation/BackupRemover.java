package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.BackupUsedBy;
import com.soltevo.dlm.services.common.SessionManager;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

/**
 * Removes a backup from the storage, through the host session of the session manager; a backup in
 * use (mounted, or with clones) is removed only when forced.
 */
public abstract class BackupRemover {

    protected final SessionManager sessionManager;
    protected final SnapFileArtifactInspector snapFileArtifactInspector;
    protected final ProfileDatasetUtils profileDatasetUtils;
    protected final boolean isForced;

    protected BackupRemover(SessionManager sessionManager, SnapFileArtifactInspector snapFileArtifactInspector,
            ProfileDatasetUtils profileDatasetUtils, boolean isForced) {
        this.sessionManager = sessionManager;
        this.snapFileArtifactInspector = snapFileArtifactInspector;
        this.profileDatasetUtils = profileDatasetUtils;
        this.isForced = isForced;
    }

    /**
     * @throws OperationException when the backup is in use and the removal is not forced, or the
     *         storage refuses
     */
    public void removeBackup(BackupOperationCycle backup) {
        BackupUsedBy usedBy = backup.checkInUse(snapFileArtifactInspector, this instanceof BackupFreer);
        if (usedBy.isInUse() && !isForced) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_MANAGE_BACKUP_IN_USE, backup.getLabel(),
                    backup.getId(), usedBy.getErrorsAsString()));
        }
        remove(backup, sessionManager.getHostSession());
    }

    protected abstract void remove(BackupOperationCycle backup, HostSession hostSession);
}

package com.soltevo.dlm.services.dataset;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.ProtectionState;
import com.soltevo.dlm.repository.profile.Dataset;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.BackupLocation;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;
import com.soltevo.snapfile.api.SnapFileService;
import com.soltevo.snapfile.api.SnapPointGroupArtifact;

/**
 * Keeps a backup's record in line with its copies on the storage, and runs the protection of the
 * profile's datasets: a backup waiting for protection is copied to secondary storage when its
 * dataset has a protection policy.
 */
public class BackupDatasetUtils {

    @Autowired
    private SnapFileArtifactInspector snapFileArtifactInspector;

    @Autowired
    private SnapFileService snapFileService;

    /**
     * Protects a backup that waits for it, then records whether it is on secondary storage (unless
     * no protection is requested) and whether its primary snapshots are gone (free).
     */
    public void refreshBackupInRepository(BackupOperationCycle backup) {
        if (backup.getSnapPointGroup() == null) {
            return;
        }
        SnapPointGroupArtifact group = backup.getSnapPointGroup().getTypedArtifact();
        boolean primary = snapFileArtifactInspector.exists(group, false);
        Dataset dataset = datasetOf(backup);
        if (backup.getProtectionState() == ProtectionState.NOT_PROTECTED && primary && dataset != null
                && dataset.getProtectionPolicyName() != null) {
            snapFileService.protect(group);
        }
        if (backup.getProtectionState() != ProtectionState.NOT_REQUESTED) {
            ProtectionState state = snapFileArtifactInspector.exists(group, true) ? ProtectionState.PROTECTED : ProtectionState.NOT_PROTECTED;
            if (state != backup.getProtectionState()) {
                backup.setProtectionState(state);
            }
        }
        if (backup.getIsFree() == primary) {
            backup.setIsFree(!primary);
        }
    }

    /**
     * @return the backup's copies on the storage: primary first, then secondary
     */
    public List<BackupLocation> getBackupLocations(BackupOperationCycle backup) {
        return backup.getSnapPointGroup() == null ? new ArrayList<BackupLocation>()
                : snapFileArtifactInspector.getBackupLocations(backup.getSnapPointGroup().getTypedArtifact());
    }

    /**
     * @param copyId the secondary copy wanted, or null for any
     * @throws OperationException when the backup has no such copy on secondary storage
     */
    public void assertBackupIsOnSecondary(BackupOperationCycle backup, Integer copyId) {
        for (BackupLocation location : getBackupLocations(backup)) {
            if (!location.isPrimary() && (copyId == null || copyId.equals(location.getBackupCopyId()))) {
                return;
            }
        }
        throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_BACKUP_NOT_ON_SECONDARY, backup.getLabel(),
                backup.getId(), copyId));
    }

    /**
     * @return the dataset of the profile's current version that protects backups of the backup's
     *         scope: archive logs by the archive-log dataset when there is one
     */
    private Dataset datasetOf(BackupOperationCycle backup) {
        ProfileVersion version = backup.getInputProfileVersion().getForProfile().getCurrentVersion();
        if (backup.getScope() == DatabaseOperationScope.LOGS && version.getArchivelogDataset() != null) {
            return version.getArchivelogDataset();
        }
        return version.getDataset();
    }
}

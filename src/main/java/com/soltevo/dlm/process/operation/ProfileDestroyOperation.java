/*
 * Destroys a profile: for each backup cycle that has a snap point group, that group is deleted
 * through the snapshot file service, and then the profile's records are deleted. Because the
 * snapshots go first, a failure while deleting one throws before any record is removed.
 */
package com.soltevo.dlm.process.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Destroys a profile: the snapshots of its backups, on primary and secondary storage, then the
 * profile and all its records.
 */
public class ProfileDestroyOperation extends NonOpCycleOperation<SnapManagerResult> {

    @Autowired
    private SnapFileService snapFileService;

    public ProfileDestroyOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }

    @Override
    public void validate() {
    }

    @Override
    public void assertRunnableOnLocalhost() {
        assertTargetDbIsOnLocalhost();
    }

    @Override
    protected SnapManagerResult doExecute() {
        Profile profile = getProfile();
        for (BackupOperationCycle backup : getRepositoryManager().processingQuery.queryBackupOperationCycles(profile)) {
            // Backup cycles with no snap point group are skipped.
            if (backup.getSnapPointGroup() != null) {
                snapFileService.deleteSnapPointGroup(backup.getSnapPointGroup().getTypedArtifact(), true, true);
            }
        }
        // Runs only after every snap point group has been deleted.
        getRepositoryManager().deleteProfile(profile);
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_DESTROY_OPERATION_NAME);
    }
}

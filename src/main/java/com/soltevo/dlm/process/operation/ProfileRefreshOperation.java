/*
 * For each profile name given, opens the repository that the caller's credentials point to for
 * that profile, loads the profile and its backup cycles, and has the injected dataset utility
 * refresh each backup. Profiles are handled one after another, each with its own repository
 * connection, which is closed before the next profile starts. The result carries code 0 and this
 * operation's id.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.auth.CredentialManager;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Brings the backups of profiles in line with the storage: their protection and whether they are
 * freed. The profiles may lie in several of the caller's repositories.
 */
public class ProfileRefreshOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final Collection<String> profileNames;

    @Autowired
    private BackupDatasetUtils backupDatasetUtils;

    public ProfileRefreshOperation(SnapManagerSession snapManagerSession, Collection<String> profileNames) {
        // Passes null where ProfileShowOperation passes its profile name, because the profiles to
        // refresh are kept in profileNames instead.
        super(snapManagerSession, null);
        // Copies the names so that later changes to the caller's collection don't change the run;
        // a null collection fails here with a NullPointerException.
        this.profileNames = new ArrayList<String>(profileNames);
    }

    @Override
    public void validate() {
    }

    @Override
    protected SnapManagerResult doExecute() {
        CredentialManager credentials = new CredentialManager(getSnapManagerSession().getUserCredentials());
        for (String profileName : profileNames) {
            // Opens a new repository for every profile, even when several profiles share the same
            // repository.
            Repository repository = Repository.open(credentials.repositoryDescriptorFromProfile(profileName));
            try {
                Profile profile = repository.getRepositoryManager().queryProfile(profileName);
                for (BackupOperationCycle backup : repository.getRepositoryManager().processingQuery.queryBackupOperationCycles(profile)) {
                    backupDatasetUtils.refreshBackupInRepository(backup);
                }
            } finally {
                // Closes in finally so that a failure leaves no repository open; the exception
                // still ends the loop, so the profiles after it are not refreshed.
                repository.close();
            }
        }
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_REFRESH_OPERATION_NAME);
    }
}

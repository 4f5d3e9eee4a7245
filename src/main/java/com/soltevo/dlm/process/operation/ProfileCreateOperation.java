/*
 * Creates a profile in the first repository listed in the caller's credentials. validate checks
 * the fields, refuses an existing profile name, fills in default retention policies and checks the
 * environment. createOperationCycle then saves the profile with its first version and opens a
 * running profile create cycle on that version. doExecute sets up that version's datasets.
 * doExecute reads the profile field set in createOperationCycle, so the cycle must be created
 * first.
 */
package com.soltevo.dlm.process.operation;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo;
import com.soltevo.dlm.api.soap.RMANConnectionInfo;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.ProfileOperationType;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersionInfo;

/**
 * Creates a profile in the repository the caller works in (the first of its repositories), once
 * its target database answers: the profile with its first version, then its datasets' protection.
 * The policies the request leaves out are the default ones.
 */
public class ProfileCreateOperation extends ProfileCreateOrUpdateOperation {

    private Profile profile;

    public ProfileCreateOperation(SnapManagerSession snapManagerSession, String profileName, String password,
            DatabaseConnectionInfo targetDbInfo, String osAccount, String osGroup, RMANConnectionInfo rmanInfo, String comment,
            Collection<RetentionPolicyInfo> retentionPolicyInfos, String snapnamePattern, DatasetInfo datasetInfo,
            ArchivelogSettingsInfo archivelogSettingsInfo, ProfileNotificationInfo profileNotificationInfo, Set<HistoryInfo> historyInfo) {
        super(snapManagerSession, profileName, password, targetDbInfo, osAccount, osGroup, rmanInfo, comment, retentionPolicyInfos,
                snapnamePattern, datasetInfo, archivelogSettingsInfo, profileNotificationInfo, historyInfo);
    }

    @Override
    protected RepositoryDescriptor locateRepository() {
        // Without credentials or mappings the request fails, naming the profile and the client
        // user; the user is null when there are no credentials.
        List<RepositoryMapping> mappings = getSnapManagerSession().getUserCredentials() == null ? null
                : getSnapManagerSession().getUserCredentials().getRepositoryMappings();
        if (mappings == null || mappings.isEmpty()) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.AUTH_PROFILE_NOT_IN_REPOSITORIES, getProfileName(),
                    getSnapManagerSession().getUserCredentials() == null ? null : getSnapManagerSession().getUserCredentials().getClientUserName()));
        }
        // Only the first mapping is used, so a caller with several repositories creates the
        // profile in the first one listed.
        return new RepositoryDescriptor(mappings.get(0).getRepositoryConnectionInfo());
    }

    @Override
    public void validate() {
        super.validate();
        validateAllFields();
        // Name uniqueness is checked only in the located repository.
        if (getRepositoryManager().queryProfile(getProfileName()) != null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_EXISTS, getProfileName()));
        }
        // The defaults are merged after the fields are validated, so they supply the policies the
        // request left out.
        mergeDefaultRetentionPolicyInfos(getRetentionPolicyUtils().getDefaultRetentionPolicyInfos());
        checkEnvironment();
    }

    /**
     * Stores the profile and its first version, which the cycle records.
     */
    @Override
    protected OperationCycle createOperationCycle() {
        profile = new Profile();
        profile.setName(getProfileName());
        profile.setPassword(password);
        profile.setComments(comment);
        profile.setSnapnamePattern(snapnamePattern);
        // Any archivelog settings mark archive logs as backed up separately. doExecute uses this
        // flag to give the main dataset the DATA scope instead of FULL.
        profile.setArchivelogBackupSeparated(archivelogSettingsInfo != null);
        getRepository().save(profile);
        ProfileVersion version = createProfileVersion(profile);
        // The new version is both the cycle's input and output version. The operation list finds a
        // profile's cycles through inputProfileVersion.forProfile, so this cycle is listed under
        // the new profile.
        return getRepositoryFactory().processingFactory.newProfileOperationCycleInstance(getStartDate(), 320, OperationCycleStatus.RUNNING,
                ProfileOperationType.CREATE, version, version, SmoVersionInfo.CURRENT_VERSION.toString());
    }

    @Override
    protected SnapManagerResult doExecute() {
        // This is the version createOperationCycle made, reached through the profile's current
        // version.
        ProfileVersion version = profile.getCurrentVersion();
        try {
            if (version.getDataset() != null) {
                // With archive logs separate, the main dataset covers data only and the archivelog
                // dataset, if any, covers the logs; otherwise the main dataset covers the full
                // database.
                createOrUpdateDataset(version.getDataset(), profile.getIsArchivelogBackupSeparated() ? DatabaseOperationScope.DATA
                        : DatabaseOperationScope.FULL);
            }
            if (version.getArchivelogDataset() != null) {
                createOrUpdateDataset(version.getArchivelogDataset(), DatabaseOperationScope.LOGS);
            }
        } catch (RuntimeException e) {
            // A failed dataset setup deletes the new profile, so a retry with the same name does
            // not hit the existence check in validate. The exception is then rethrown unchanged.
            getRepositoryManager().deleteProfile(profile);
            throw e;
        }
        return constructGoodResult();
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_CREATE_OPERATION_NAME);
    }
}

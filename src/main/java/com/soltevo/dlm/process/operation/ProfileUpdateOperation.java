/*
 * Applies a partial update to an existing profile by merging the caller's settings with those of
 * the profile's current version and saving the result as a new profile version. The constructor
 * normalises the removal and include-with-online-backups flags. doExecute checks the target host,
 * calls updateProfile, then reconciles the data and archive-log datasets between the old and new
 * versions, and records the new version on the cycle built by createOperationCycle. updateProfile
 * rebuilds the stored settings as a second ProfileUpdateOperation through fromProfileVersion and
 * fills every field the caller left null from it. If a runtime error happens after the new version
 * exists, that version is detached and deleted before the exception is rethrown.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.ArchivelogRetentionDurationInfo;
import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo;
import com.soltevo.dlm.api.soap.RMANConnectionInfo;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.repository.hibernate.QueryWrapper;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.ProfileOperationCycle;
import com.soltevo.dlm.repository.processing.ProfileOperationType;
import com.soltevo.dlm.repository.processing.ProtectionState;
import com.soltevo.dlm.repository.profile.ArchivelogDataset;
import com.soltevo.dlm.repository.profile.ArchivelogRetentionDurationClass;
import com.soltevo.dlm.repository.profile.ArchivelogSettings;
import com.soltevo.dlm.repository.profile.Dataset;
import com.soltevo.dlm.repository.profile.HostCredential;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileHistory;
import com.soltevo.dlm.repository.profile.ProfileNotification;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.RMANDatabaseCredential;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersionInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ProfileUpdateOperation extends ProfileCreateOrUpdateOperation {

	private static final NALogger logger = NALogger.getLogger(ProfileUpdateOperation.class);
	/**
	 * When true, the constructor clears rmanInfo, and updateProfile fails if the current version
	 * has no RMAN settings to remove.
	 */
	protected boolean removeRman;
	/**
	 * When true, the constructor clears datasetInfo, and updateProfile fails if the current
	 * version has no dataset to remove.
	 */
	protected boolean removeDataset;
	/**
	 * Null until createOperationCycle runs; doExecute sets its output version, and a host-name
	 * change passes its id, so that method must have run first.
	 */
	private ProfileOperationCycle profileOpCycle;

	/**
	 * Injected by Spring, so it is null in instances built directly with new; only the instance
	 * running doExecute uses it.
	 */
	@Autowired
	private ProfileDatasetUtils profileDatasetUtils;

	/**
	 * Clearing the inputs for removed items up front means updateProfile sees null for them, fills
	 * them from the old version, and then clears them again once it has checked there was
	 * something to remove.
	 */
	public ProfileUpdateOperation(SnapManagerSession snapManagerSession, String profileName, String password,
	        DatabaseConnectionInfo targetDbInfo, String osAccount, String osGroup, RMANConnectionInfo rmanInfo,
	        String comment, Collection<RetentionPolicyInfo> retentionPolicyInfos, String snapnamePattern,
	        DatasetInfo datasetInfo, ArchivelogSettingsInfo archivelogSettingsInfo, boolean removeRman,
	        boolean removeDataset, ProfileNotificationInfo profileNotificationInfo, Set<HistoryInfo> historyInfo) {
		super(snapManagerSession, profileName, password, targetDbInfo, osAccount, osGroup, rmanInfo, comment,
		        retentionPolicyInfos, snapnamePattern, datasetInfo, archivelogSettingsInfo, profileNotificationInfo,
		        historyInfo);
		this.removeRman = removeRman;
		this.removeDataset = removeDataset;
		if (this.removeRman) {
			this.rmanInfo = null;
		}

		if (this.removeDataset) {
			this.datasetInfo = null;
		}

		// A request to remove the logs dataset discards any logs dataset sent in the same request.
		if (this.archivelogSettingsInfo != null && this.archivelogSettingsInfo.isRemoveArchivelogsDataset()) {
			this.archivelogSettingsInfo.setLogsDatasetInfo(null);
		}
		// The not-include flag wins over the include flag: with both set, the result is false.
		// Either branch marks the value as explicitly given, so updateProfile will not overwrite
		// it with the stored value.
		if (this.archivelogSettingsInfo != null) {
			if (this.archivelogSettingsInfo.isNotIncludeWithOnlineBackups()) {
				this.archivelogSettingsInfo.setIsIncludeWithOnlineBackups(false);
				this.isIncludedWithOnlineBackupUpdated = true;
			}

			else if (this.archivelogSettingsInfo.getIsIncludeWithOnlineBackups()) {
				this.archivelogSettingsInfo.setIsIncludeWithOnlineBackups(true);
				this.isIncludedWithOnlineBackupUpdated = true;
			}
		}
	}

	/**
	 * Delegates entirely to the parent; updateProfile calls it only after the stored values have
	 * been merged in, so checks run against the complete profile.
	 */
	@Override
	public void validate() {
		super.validate();
	}

	@Override
	protected OperationCycle createOperationCycle() {
		// The profile's current version is recorded as the input, and the output is left null
		// until doExecute finishes the update and sets it.
		ProfileVersion inputProfileVersion = getProfile().getCurrentVersion();
		profileOpCycle = getRepositoryFactory().processingFactory.newProfileOperationCycleInstance(getStartDate(),
		        320, OperationCycleStatus.RUNNING, ProfileOperationType.UPDATE,
		        inputProfileVersion, null, SmoVersionInfo.CURRENT_VERSION.toString());

		return profileOpCycle;
	}

	/**
	 * The order matters: the new version must exist before the datasets can be compared, and the
	 * cycle only gets its output once both dataset steps succeed. Any RuntimeException triggers
	 * the rollback below.
	 */
	@Override
	protected SnapManagerResult doExecute() {
		ProfileVersion newProfileVersion = null;
		try {
			// The host check runs only when the caller supplies a host name. It uses the new
			// password when login credentials were given, and null otherwise.
			if (null != targetDbInfo && null != targetDbInfo.getHostName()) {

				String changedPassword = (null == targetDbInfo.getLoginCredentials() ? null : targetDbInfo
				        .getLoginCredentials().getPassword());
				checkEnvironment(targetDbInfo.getHostName(), targetDbInfo.getDbName(), targetDbInfo.getSid(),
				        changedPassword, true);
			}
			ProfileVersion oldProfileVersion = getProfile().getCurrentVersion();
			newProfileVersion = updateProfile(getProfile());
			// The no-argument check runs after the merge, so it sees the inherited fields already
			// filled from the old version.
			checkEnvironment();
			createDeleteOrUpdateDataset(oldProfileVersion, newProfileVersion);
			// Logs datasets are reconciled only when archive-log settings exist after the merge,
			// because updateProfile fills a null value from the old version.
			if (archivelogSettingsInfo != null) {
				createDeleteOrUpdateLogsDataset(oldProfileVersion, newProfileVersion);
			}

			profileOpCycle.setOutputProfileVersion(newProfileVersion);
		} catch (RuntimeException e) {
			// roll back the newly created profile version
			if (newProfileVersion != null) {
				// Auto-commit is turned off so that detaching the version from the profile and
				// deleting it are grouped. The finally block restores the previous mode even if
				// the delete fails.
				getRepository().setAutoCommit(false);
				try {
					getProfile().removeVersion(newProfileVersion);
					getRepository().getRepositoryManager().delete(newProfileVersion);
				} finally {
					getRepository().restorePreviousAutoCommit();
				}
			}
			throw e;
		}
		return constructGoodResult();
	}

	/**
	 * Merges the request with the current version and returns the new version built by
	 * createProfileVersion. For example, a request that carries only a comment ends up with the
	 * old OS account and group, RMAN, dataset, target database, notification, archive-log and
	 * history values.
	 */
	protected ProfileVersion updateProfile(Profile profile) {
		ProfileVersion oldProfileVersion = profile.getCurrentVersion();
		ProfileUpdateOperation fullProfileUpdateOp = fromProfileVersion(oldProfileVersion);
		// if brand new archive log settings are coming and existing profile version has no archivelog settings and
		// archivelog retention info
		if (archivelogSettingsInfo != null && fullProfileUpdateOp.archivelogSettingsInfo == null
		        && archivelogSettingsInfo.getArchivelogRetentionDurationInfo() == null) {
			throw new OperationException(
			        logger.error(MsgKey.PROCESS_OPERATION_PROFILE_ARCHIVE_LOG_RETENTION_INFO_MANDATORY));

		}
		// merge the default retention policy infos
		mergeDefaultRetentionPolicyInfos(fullProfileUpdateOp.retentionPolicyInfos);
		// if any field is not supplied, take old value
		if (osAccount == null) {
			osAccount = fullProfileUpdateOp.osAccount;
		}
		if (osGroup == null) {
			osGroup = fullProfileUpdateOp.osGroup;
		}
		if (rmanInfo == null) {
			rmanInfo = fullProfileUpdateOp.rmanInfo;
		}
		if (datasetInfo == null) {
			// to retain old value
			datasetInfo = fullProfileUpdateOp.datasetInfo;
		} else if (fullProfileUpdateOp.datasetInfo != null) {
			datasetInfo.setDatasetName(fullProfileUpdateOp.datasetInfo.getDatasetName());
			datasetInfo.setConformanceStatus(fullProfileUpdateOp.datasetInfo.getConformanceStatus());
			// setting old value for protection policy since new one is not provided
			if (datasetInfo.getProtectionPolicyName() == null) {
				datasetInfo.setProtectionPolicyName(fullProfileUpdateOp.datasetInfo.getProtectionPolicyName());
			}
		}

		if (targetDbInfo == null) {
			targetDbInfo = fullProfileUpdateOp.targetDbInfo; // to retain old value
		} else if (targetDbInfo.getHostName() == null) {
			targetDbInfo.setHostName(fullProfileUpdateOp.targetDbInfo.getHostName()); // to retain old host name
		} else if (!targetDbInfo.getHostName().equals(fullProfileUpdateOp.targetDbInfo.getHostName())) {
			String oldHostName = fullProfileUpdateOp.targetDbInfo.getHostName();
			HostNameUpdateOperation updateHostName = new HostNameUpdateOperation(getRepository(), profile,
			        targetDbInfo.getHostName(), oldHostName);
			updateHostName.changeDatabaseHostName(profileOpCycle.getId());
			logger.info(MsgKey.PROCESS_OPERATION_PROFILE_HOSTNAME_UPDATE_COMPLETED,
			        new Object[] { oldHostName, targetDbInfo.getHostName() });
		}

		// These checks run after the fill from the old version, so the old value used for the
		// check is then thrown away.
		if (removeRman) {
			if (fullProfileUpdateOp.rmanInfo == null) {
				throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_PROFILE_REMOVE_NULL_RMAN,
				        new Object[] { getProfileName() }));
			} else {
				rmanInfo = null;
			}
		}

		if (removeDataset) {
			if (fullProfileUpdateOp.datasetInfo == null) {
				throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_PROFILE_REMOVE_NULL_DATASET,
				        new Object[] { getProfileName() }));
			} else {
				datasetInfo = null;
			}
		}

		if (profileNotificationInfo == null) {
			profileNotificationInfo = fullProfileUpdateOp.profileNotificationInfo;
		}

		if (archivelogSettingsInfo == null) {
			// to retain old value
			archivelogSettingsInfo = fullProfileUpdateOp.archivelogSettingsInfo;

		} else if (fullProfileUpdateOp.archivelogSettingsInfo != null) {

			//retaining old value
			if (archivelogSettingsInfo.getLogsDatasetInfo() == null) {
				archivelogSettingsInfo.setLogsDatasetInfo(fullProfileUpdateOp.archivelogSettingsInfo
				        .getLogsDatasetInfo());
			} else if (fullProfileUpdateOp.archivelogSettingsInfo != null
			        && fullProfileUpdateOp.archivelogSettingsInfo.getLogsDatasetInfo() != null) {

				archivelogSettingsInfo.getLogsDatasetInfo().setDatasetName(
				        fullProfileUpdateOp.archivelogSettingsInfo.getLogsDatasetInfo().getDatasetName());
				archivelogSettingsInfo.getLogsDatasetInfo().setConformanceStatus(
				        fullProfileUpdateOp.archivelogSettingsInfo.getLogsDatasetInfo().getConformanceStatus());

				if (archivelogSettingsInfo.getLogsDatasetInfo().getProtectionPolicyName() == null) {
					archivelogSettingsInfo.getLogsDatasetInfo().setProtectionPolicyName(
					        fullProfileUpdateOp.archivelogSettingsInfo.getLogsDatasetInfo().getProtectionPolicyName());
				}
			}

			// if archivelog retention duration info is in the existing version but not in the new version,
			// retain the old value taken from the most recent profile version
			if (fullProfileUpdateOp.archivelogSettingsInfo.getArchivelogRetentionDurationInfo() != null
			        && archivelogSettingsInfo.getArchivelogRetentionDurationInfo() == null) {

				archivelogSettingsInfo.setArchivelogRetentionDurationInfo(fullProfileUpdateOp.archivelogSettingsInfo
				        .getArchivelogRetentionDurationInfo());
			}

			// Removing a logs dataset that the current version does not have is reported as an
			// error rather than ignored.
			if (archivelogSettingsInfo.isRemoveArchivelogsDataset() && fullProfileUpdateOp.archivelogSettingsInfo != null) {
				if (fullProfileUpdateOp.archivelogSettingsInfo.getLogsDatasetInfo() == null) {
					throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_PROFILE_REMOVE_NULL_DATASET,
					        new Object[] { getProfileName() }));
				} else {
					archivelogSettingsInfo.setLogsDatasetInfo(null);
				}
			}
			// now retaining old value for is included with online backup if not changed while updating profile
			if (fullProfileUpdateOp.archivelogSettingsInfo != null) {
				boolean isIncludedWithOnlineBackup = fullProfileUpdateOp.archivelogSettingsInfo
				        .getIsIncludeWithOnlineBackups();

				// The constructor sets isIncludedWithOnlineBackupUpdated only when the request
				// named the flag. Without that, the stored value replaces whatever the new
				// settings object defaulted to.
				if (!isIncludedWithOnlineBackupUpdated) { // if flag has previously not been
					// set explicitly
					archivelogSettingsInfo.setIsIncludeWithOnlineBackups(isIncludedWithOnlineBackup);
				}
			}
		}
		// validate updated values
		String realPassword = getPassword();
		if (getPassword() == null) {
			password = "dummy_password";
		}

		validate();
		validateAllFields();
		if (realPassword != null) {
			profile.setPlaintextPassword(realPassword);
		}
		if (comment != null) {
			profile.setComments(comment);
		}
		// Any archive-log settings mark archive-log backups as separated. This method never sets
		// the flag back to false.
		if (archivelogSettingsInfo != null && !profile.getIsArchivelogBackupSeparated()) {
			profile.setIsArchivelogBackupSeparated(true);
		}
		if (snapnamePattern != null) {
			profile.setSnapnamePattern(snapnamePattern);
		}

		if (historyInfo == null) {
			// to retain old value
			historyInfo = fullProfileUpdateOp.historyInfo;
		}
		// The new version is built from the merged fields; the profile's comment, password and
		// snapname pattern were already set directly on the profile above.
		return createProfileVersion(profile);
	}

	/**
	 * Four cases follow. With no dataset before or after, nothing happens. With none before and
	 * one after, it is created. With one on both sides, only a newly given protection policy is
	 * applied. With one before and none after, existing backups are marked not requested and the
	 * old dataset is deleted or updated.
	 */
	private void createDeleteOrUpdateDataset(ProfileVersion oldProfileVersion, ProfileVersion newProfileVersion) {
		Dataset oldDataset = oldProfileVersion.getDataset();
		Dataset newDataset = newProfileVersion.getDataset();

		if (oldDataset == null) {
			if (newDataset != null) {
				// When archive-log backups are separated, the new dataset covers only data backups
				// (DATA scope); otherwise it covers FULL scope.
				DatabaseOperationScope databaseOperationScope = (getProfile().getIsArchivelogBackupSeparated()) ? DatabaseOperationScope.DATA
				        : DatabaseOperationScope.FULL;
				createOrUpdateDataset(newDataset, databaseOperationScope);
			}
		} else {
			if (newDataset != null) {
				if (newDataset.getProtectionPolicyName() != null) {
					profileDatasetUtils.setProtectionPolicy(newDataset.getName(),
					        newDataset.getProtectionPolicyName());
				}
			} else {
				// delete dataset if any
				boolean isArchivelogBackupSeparated = getProfile().getIsArchivelogBackupSeparated();
				// With separated archive-log backups, both FULL and DATA cycles may refer to the
				// dataset, so both scopes are reset. LOGS cycles are left to the logs-dataset
				// method.
				if (isArchivelogBackupSeparated) {
					// both FULL and DATA scope backup operation cycles are affected
					setBackupOperationCyclesToProtectionNotRequested(DatabaseOperationScope.FULL);
					setBackupOperationCyclesToProtectionNotRequested(DatabaseOperationScope.DATA);
				} else {
					setBackupOperationCyclesToProtectionNotRequested(DatabaseOperationScope.FULL);
				}
				// The old version's host name is used because the dataset was registered under it,
				// and a host change may already have been applied.
				profileDatasetUtils.deleteOrUpdateDataset(oldDataset, oldProfileVersion.getTargetDatabaseCredential()
				        .getHostName(), getProfile().getName());
			}
		}
	}

	/**
	 * Follows the same four cases as createDeleteOrUpdateDataset, but for the archive-log dataset,
	 * always with LOGS scope.
	 */
	private void createDeleteOrUpdateLogsDataset(ProfileVersion oldProfileVersion, ProfileVersion newProfileVersion) {
		ArchivelogDataset oldLogsDataset = oldProfileVersion.getArchivelogDataset();
		ArchivelogDataset newLogsDataset = newProfileVersion.getArchivelogDataset();

		if (oldLogsDataset == null) {
			if (newLogsDataset != null) {
				createOrUpdateDataset(newLogsDataset, DatabaseOperationScope.LOGS);
			}
		} else {
			if (newLogsDataset != null) {
				if (newLogsDataset.getProtectionPolicyName() != null) {
					profileDatasetUtils.setProtectionPolicy(newLogsDataset.getName(),
					        newLogsDataset.getProtectionPolicyName());
				}
			} else {
				// delete dataset if any
				setBackupOperationCyclesToProtectionNotRequested(DatabaseOperationScope.LOGS);
				profileDatasetUtils.deleteOrUpdateDataset(oldLogsDataset, oldProfileVersion.getTargetDatabaseCredential()
				        .getHostName(), getProfile().getName());
			}
		}
	}

	/**
	 * Marks every backup cycle of this profile in the given scope that is PROTECTED or
	 * NOT_PROTECTED as NOT_REQUESTED, so no protection is expected once the dataset is gone.
	 */
	private void setBackupOperationCyclesToProtectionNotRequested(DatabaseOperationScope scope) {

		QueryWrapper query = getRepositoryManager().processingQuery.createQueryBackupOperationCycles(getProfile(),
		        null, null, null,
		        Arrays.asList(ProtectionState.PROTECTED, ProtectionState.NOT_PROTECTED),
		        null, scope);
		Iterator<BackupOperationCycle> operationCyclesIter = getRepositoryManager().processingQuery
		        .executeQueryReturningIterator(query);
		// Auto-commit is off while the changes are made and is restored in finally. Each cycle
		// gets the repository attached before its state is changed.
		getRepository().setAutoCommit(false);
		try {
			while (operationCyclesIter.hasNext()) {
				BackupOperationCycle backupOperationCycle = operationCyclesIter.next();
				backupOperationCycle.setRepository(getRepository());
				backupOperationCycle.setProtectionState(ProtectionState.NOT_REQUESTED);
			}
		} finally {
			getRepository().restorePreviousAutoCommit();
		}
	}

	/**
	 * Rebuilds a stored version as an update request. The password is null and both removal flags
	 * are false, so the constructor changes nothing except the include-with-online-backups
	 * normalisation.
	 */
	private ProfileUpdateOperation fromProfileVersion(ProfileVersion pv) {
		String profileName = pv.getForProfile().getName();
		Collection<RetentionPolicyInfo> retentionPolicyInfos = getRetentionPolicyUtils()
		        .createRetentionPolicyInfosFromRetentionPolicies(pv.getRetentionPolicysSorted());
		HostCredential oracleHostCredential = pv.getOracleHostCredential();
		String osAccount = (oracleHostCredential == null) ? null : oracleHostCredential.getUsername();
		String osGroup = (oracleHostCredential == null) ? null : oracleHostCredential.getGroupname();
		Integer targetDbPortNumber = null;
		LoginCredentials targetDbLoginCredentials = null;
		TargetDatabaseCredential targetDatabaseCredential = pv.getTargetDatabaseCredential();
		// In OS authentication mode, the port and login credentials stay null, so the rebuilt
		// connection info carries only the database name, host and SID.
		if (!targetDatabaseCredential.isOsAuthenticationMode()) {
			targetDbPortNumber = new Integer(targetDatabaseCredential.getPortNumber());
			targetDbLoginCredentials = new LoginCredentials(targetDatabaseCredential.getPlaintextPassword(),
			        targetDatabaseCredential.getUsername());
		}
		DatabaseConnectionInfo targetDbInfo = new DatabaseConnectionInfo(targetDatabaseCredential.getDatabaseName(),
		        targetDatabaseCredential.getHostName(), targetDbLoginCredentials, targetDbPortNumber,
		        targetDatabaseCredential.getSid());

		RMANDatabaseCredential rdc = pv.getRmanCredential();
		RMANConnectionInfo rmanInfo;
		// An RMAN credential with an empty username becomes a connection marked by the true flag
		// with no login or database name; a credential with a username keeps its login and
		// database name.
		if (rdc == null) {
			rmanInfo = null;
		} else if (Utils.isEmpty(rdc.getUsername())) {
			rmanInfo = new RMANConnectionInfo(null, null, true);
		} else {
			rmanInfo = new RMANConnectionInfo(new LoginCredentials(rdc.getPlaintextPassword(), rdc.getUsername()),
			        rdc.getDatabaseName(), false);
		}

		String comment = pv.getForProfile().getComments();
		String snapnamePattern = pv.getForProfile().getSnapnamePattern();
		Dataset dataset = pv.getDataset();
		DatasetInfo datasetInfo;
		if (dataset == null) {
			datasetInfo = null;
		} else {
			datasetInfo = new DatasetInfo();
			datasetInfo.setConformanceStatus(dataset.getConformanceStatus().toString());
			datasetInfo.setDatasetName(dataset.getName());
			datasetInfo.setProtectionPolicyName(dataset.getProtectionPolicyName());
		}
		ArchivelogSettings archivelogSettings = pv.getArchivelogSettings();
		ArchivelogSettingsInfo archivelogSettingsInfo;

		if (archivelogSettings == null) {
			archivelogSettingsInfo = null;

		} else {
			archivelogSettingsInfo = new ArchivelogSettingsInfo();
			archivelogSettingsInfo = getExistingArchivelogRetentionInfo(archivelogSettingsInfo, pv);
			// Logs the stored include flag at internal level, which helps trace whether the merge
			// in updateProfile kept or overrode it.
			logger.internal("is include archivelog backup with online, existing value : "
			        + archivelogSettingsInfo.getIsIncludeWithOnlineBackups());
		}
		ProfileNotification profileNotification = pv.getProfileNotification();
		ProfileNotificationInfo profileNotificationInfo;
		if (profileNotification == null) {
			profileNotificationInfo = null;
		} else {
			profileNotificationInfo = new ProfileNotificationInfo();
			// The summary-alert flag is not stored per version; it is read from the repository's
			// summary notification.
			profileNotificationInfo.setAddTosummaryAlert(getRepositoryManager().processingQuery
			        .isProfileExistsInSummaryNotification(profileName));
			profileNotificationInfo.setProfileNotification(profileNotification.getIsProfileAlert());

			ProfileNotificationInfo.OpStatusNotificationInfo successNotificationInfo = new ProfileNotificationInfo.OpStatusNotificationInfo();
			successNotificationInfo.setAlertEnabled(profileNotification.getIsSuccessAlert());
			successNotificationInfo.setEmailAddress(profileNotification.getSuccessEmailAddress());
			successNotificationInfo.setSubjectPattern(profileNotification.getSuccessSubjectPattern());

			ProfileNotificationInfo.OpStatusNotificationInfo failureNotificationInfo = new ProfileNotificationInfo.OpStatusNotificationInfo();
			failureNotificationInfo.setAlertEnabled(profileNotification.getIsFailureAlert());
			failureNotificationInfo.setEmailAddress(profileNotification.getFailureEmailAddress());
			failureNotificationInfo.setSubjectPattern(profileNotification.getFailureSubjectPattern());

			profileNotificationInfo.setSuccessNotification(successNotificationInfo);
			profileNotificationInfo.setFailureNotification(failureNotificationInfo);

		}

		Set<ProfileHistory> profileHistory = pv.getForProfile().getProfileHistorySet();
		Set<HistoryInfo> historyInfoSet = convertProfileHistoryToHistoryInfo(profileHistory);
		return new ProfileUpdateOperation(snapManagerSession, profileName, null, targetDbInfo, osAccount, osGroup,
		        rmanInfo, comment, retentionPolicyInfos,
		        snapnamePattern,
		        datasetInfo, archivelogSettingsInfo, false, false, profileNotificationInfo, historyInfoSet);

	}

	/**
	 * A null history set stays null, so in updateProfile the fallback for historyInfo can itself
	 * be null. Each entry copies the operation name, retention class and count.
	 */
	private Set<HistoryInfo> convertProfileHistoryToHistoryInfo(Set<ProfileHistory> profileHistorySet) {

		if (null == profileHistorySet) {
			return null;
		}
		Set<HistoryInfo> historyInfoSet = new HashSet<HistoryInfo>();

		for (ProfileHistory profileHistory : profileHistorySet) {
			HistoryInfo history = new HistoryInfo(profileHistory.getOperationName(),
			        profileHistory.getRetentionClass(), profileHistory.getCount());

			historyInfoSet.add(history);
		}
		return historyInfoSet;
	}

	/**
	 * Fills the given object with the stored retention duration and class name, the logs dataset
	 * if any, and the include flag, then returns that same object. The caller ensures the version
	 * has archive-log settings.
	 */
	private ArchivelogSettingsInfo getExistingArchivelogRetentionInfo(ArchivelogSettingsInfo archivelogSettingsInfo,
	        ProfileVersion profileVersion) {

		ArchivelogSettings archivelogSettings = profileVersion.getArchivelogSettings();
		ArchivelogRetentionDurationInfo archivelogRetentionDurationInfo = new ArchivelogRetentionDurationInfo();
		archivelogSettingsInfo.setArchivelogRetentionDurationInfo(archivelogRetentionDurationInfo);

		ArchivelogRetentionDurationClass archivelogRetentionDurationClass = archivelogSettings
		        .getRetentionDurationClass();
		int retentionDuration = archivelogSettings.getRetentionDuration();

		archivelogSettingsInfo.getArchivelogRetentionDurationInfo().setArchivelogRetentionDuration(retentionDuration);
		archivelogSettingsInfo.getArchivelogRetentionDurationInfo().setArchivelogRetentionDurationClass(
		        archivelogRetentionDurationClass.getName());

		ArchivelogDataset logsDataset = profileVersion.getArchivelogDataset();
		if (logsDataset != null) {
			DatasetInfo logsDatasetInfo = new DatasetInfo();
			logsDatasetInfo.setConformanceStatus(logsDataset.getConformanceStatus().toString());
			logsDatasetInfo.setDatasetName(logsDataset.getName());
			logsDatasetInfo.setProtectionPolicyName(logsDataset.getProtectionPolicyName());
			archivelogSettingsInfo.setLogsDatasetInfo(logsDatasetInfo);
		}
		archivelogSettingsInfo.setIsIncludeWithOnlineBackups(archivelogSettings.getIsIncludedWithOnlineBackup());
		return archivelogSettingsInfo;

	}

	/**
	 * Returns the localised operation name from the message bundle.
	 */
	@Override
	public String getName() {
		return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_UPDATE_OPERATION_NAME);
	}
}

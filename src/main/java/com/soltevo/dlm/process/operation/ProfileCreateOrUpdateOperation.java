/*
 * Holds the settings of a create or update request, checks them, checks that the target database
 * can be reached, and writes them to the repository as a new current version of the profile.
 * validate checks the name and the retention policies. validateAllFields checks the settings as
 * they will be stored and must run before the no-argument checkEnvironment, which reads
 * targetDbInfo without a null check. mergeDefaultRetentionPolicyInfos adds policies to the list,
 * so it has to run before createProfileVersion for the added policies to be stored.
 * createProfileVersion saves every part with auto-commit off and then makes the new version
 * current.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.ArchivelogRetentionDurationInfo;
import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo;
import com.soltevo.dlm.api.soap.RMANConnectionInfo;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.OpCycleOperation;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.profile.ArchivelogDataset;
import com.soltevo.dlm.repository.profile.ArchivelogRetentionDurationClass;
import com.soltevo.dlm.repository.profile.ArchivelogSettings;
import com.soltevo.dlm.repository.profile.ConformanceStatus;
import com.soltevo.dlm.repository.profile.Dataset;
import com.soltevo.dlm.repository.profile.HostCredential;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileHistory;
import com.soltevo.dlm.repository.profile.ProfileNotification;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.RMANDatabaseCredential;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.repository.profile.RetentionPolicy;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.repository.schedule.SummaryNotification;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.common.OracleException;
import com.soltevo.oracle.database.OracleDatabase;
import com.soltevo.oracle.database.OracleDatabaseFactory;
import com.soltevo.oracle.platform.OracleEnvironment;

/**
 * What creating and updating a profile share: the request's settings, their checks, the check of
 * the target database, and a new profile version made of them.
 */
public abstract class ProfileCreateOrUpdateOperation extends OpCycleOperation<SnapManagerResult> {

    protected SnapManagerSession snapManagerSession;
    protected String password;
    protected DatabaseConnectionInfo targetDbInfo;
    protected String osAccount;
    protected String osGroup;
    protected RMANConnectionInfo rmanInfo;
    protected String comment;
    /**
     * A copy made by the constructor and never null after it, so mergeDefaultRetentionPolicyInfos
     * adds to this list and not to the caller's collection.
     */
    protected Collection<RetentionPolicyInfo> retentionPolicyInfos;
    protected String snapnamePattern;
    protected DatasetInfo datasetInfo;
    protected ArchivelogSettingsInfo archivelogSettingsInfo;
    protected ProfileNotificationInfo profileNotificationInfo;
    /**
     * When null, createProfileVersion leaves the profile's history records as they are; when set,
     * it replaces them all.
     */
    protected Set<HistoryInfo> historyInfo;
    /**
     * Whether the request itself set whether archive logs are included with online backups.
     */
    protected boolean isIncludedWithOnlineBackupUpdated;

    /**
     * Used only by createOrUpdateDataset, to set a dataset's protection policy.
     */
    @Autowired
    private ProfileDatasetUtils profileDatasetUtils;

    /**
     * Opens the target database in checkEnvironment.
     */
    @Autowired
    private OracleDatabaseFactory oracleDatabaseFactory;

    protected ProfileCreateOrUpdateOperation(SnapManagerSession snapManagerSession, String profileName, String password,
            DatabaseConnectionInfo targetDbInfo, String osAccount, String osGroup, RMANConnectionInfo rmanInfo, String comment,
            Collection<RetentionPolicyInfo> retentionPolicyInfos, String snapnamePattern, DatasetInfo datasetInfo,
            ArchivelogSettingsInfo archivelogSettingsInfo, ProfileNotificationInfo profileNotificationInfo, Set<HistoryInfo> historyInfo) {
        super(snapManagerSession, profileName);
        this.snapManagerSession = snapManagerSession;
        this.password = password;
        this.targetDbInfo = targetDbInfo;
        this.osAccount = osAccount;
        this.osGroup = osGroup;
        this.rmanInfo = rmanInfo;
        this.comment = comment;
        // A null collection becomes an empty list, so validate, merge and createProfileVersion
        // loop over it without a null check.
        this.retentionPolicyInfos = retentionPolicyInfos == null ? new ArrayList<RetentionPolicyInfo>()
                : new ArrayList<RetentionPolicyInfo>(retentionPolicyInfos);
        this.snapnamePattern = snapnamePattern;
        this.datasetInfo = datasetInfo;
        this.archivelogSettingsInfo = archivelogSettingsInfo;
        this.profileNotificationInfo = profileNotificationInfo;
        this.historyInfo = historyInfo;
        // True only when one of the two flags is set. Both false means the request left the choice
        // out: for example, include true gives true, and include false with not-include false
        // gives false.
        this.isIncludedWithOnlineBackupUpdated = archivelogSettingsInfo != null
                && (archivelogSettingsInfo.getIsIncludeWithOnlineBackups() || archivelogSettingsInfo.isNotIncludeWithOnlineBackups());
    }

    public String getPassword() {
        return password;
    }

    /**
     * Checks the profile's name and the retention policies given.
     */
    @Override
    public void validate() {
        ValidationUtils.assertFieldNotEmpty(getProfileName(), "profile");
        // Only the classes and numbers of the policies are checked here; an empty list passes.
        for (RetentionPolicyInfo policy : retentionPolicyInfos) {
            // The result is not kept; the call only applies fromString to the class name.
            RetentionClass.fromString(policy.getRetentionClass());
            // Zero is allowed and only negative values are refused: 0 backups to retain passes,
            // while -1 for either the count or the duration throws.
            if (policy.getBackupsToRetain() < 0 || policy.getDuration() < 0) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_RETENTION_NEGATIVE,
                        policy.getRetentionClass()));
            }
        }
    }

    /**
     * Checks the settings as they will be stored: the password, the target database (a login to it
     * goes with its listener port), and the
     * archive-log retention when there are archive-log settings.
     */
    protected void validateAllFields() {
        ValidationUtils.assertFieldNotEmpty(password, "password");
        // The null check comes before any field of targetDbInfo is read.
        if (targetDbInfo == null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_EMPTY, "targetDbInfo"));
        }
        ValidationUtils.assertFieldNotEmpty(targetDbInfo.getHostName(), "host");
        // A port is required only when login credentials are given; without credentials a null
        // port passes.
        if (targetDbInfo.getLoginCredentials() != null && targetDbInfo.getPort() == null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_EMPTY, "port"));
        }
        if (!com.soltevo.dlm.common.Utils.isValidSID(targetDbInfo.getSid())) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_INVALID_S_I_D, targetDbInfo.getSid()));
        }
        if (archivelogSettingsInfo != null && archivelogSettingsInfo.getArchivelogRetentionDurationInfo() != null) {
            // The retention is set on a throwaway settings object only so that an invalid
            // retention throws here, before anything is stored.
            setRetention(new ArchivelogSettings(), archivelogSettingsInfo.getArchivelogRetentionDurationInfo());
        }
    }

    /**
     * Checks that the target database can be reached on the host with the login.
     *
     * @param checkHost whether the host must be this one, as the operations need it
     */
    protected void checkEnvironment(String hostName, String databaseName, String sid, String databasePassword, boolean checkHost) {
        // The host is checked before the database is opened, so a remote host fails without any
        // connection attempt; the message carries the local host name and then the expected one.
        if (checkHost && !Utils.isLocalhost(hostName)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_OPERATION_NOT_RUNNABLE_ON_HOST_EXPECTED_HOST,
                    Utils.getLocalHostName(), hostName));
        }
        // With no connection info or no credentials, the user is null and the database is opened
        // with a null user.
        String user = targetDbInfo == null || targetDbInfo.getLoginCredentials() == null ? null : targetDbInfo.getLoginCredentials()
                .getUserName();
        // The try-with-resources closes the database whether the name check passes or throws.
        try (OracleDatabase database = oracleDatabaseFactory.getDatabase(new OracleEnvironment(sid), user, databasePassword)) {
            String name = database.getLocalInstance().getParameter("db_name");
            // A null expected name skips the comparison. The comparison ignores case, so an
            // expected "orcl" matches a db_name of "ORCL".
            if (databaseName != null && !databaseName.equalsIgnoreCase(name)) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_DATABASE_NAME_MISMATCH, sid, name,
                        databaseName));
            }
        } catch (OracleException e) {
            // An OracleException raised while opening or reading the parameter is reported as
            // unreachable, with the SID, the host and the cause kept.
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_DATABASE_UNREACHABLE, sid, hostName,
                    e.getMessage()), e);
        }
    }

    /**
     * Checks the target database of the settings as they will be stored.
     */
    protected void checkEnvironment() {
        // Uses the settings as they will be stored and always requires the local host; the
        // password is null when no credentials are given.
        checkEnvironment(targetDbInfo.getHostName(), targetDbInfo.getDbName(), targetDbInfo.getSid(),
                targetDbInfo.getLoginCredentials() == null ? null : targetDbInfo.getLoginCredentials().getPassword(), true);
    }

    /**
     * Takes from the policies given (the stored or default ones) the policy of each retention class
     * the request leaves out.
     */
    protected void mergeDefaultRetentionPolicyInfos(Collection<RetentionPolicyInfo> defaults) {
        Set<RetentionClass> given = new HashSet<RetentionClass>();
        // The request's own policies win: for a class the request names, any policy for it in the
        // defaults is skipped.
        retentionPolicyInfos.forEach(policy -> given.add(RetentionClass.fromString(policy.getRetentionClass())));
        for (RetentionPolicyInfo policy : defaults) {
            // The set is not updated inside this loop, so two defaults of one missing class are
            // both added. For example, a request with class A and defaults for A and B gains only
            // B.
            if (!given.contains(RetentionClass.fromString(policy.getRetentionClass()))) {
                retentionPolicyInfos.add(policy);
            }
        }
    }

    protected RetentionPolicyUtils getRetentionPolicyUtils() {
        return RetentionPolicyUtils.getInstance();
    }

    /**
     * Stores a new version of the profile from the request's settings and makes it current; the
     * profile keeps the history settings.
     */
    protected ProfileVersion createProfileVersion(Profile profile) {
        Repository repository = getRepository();
        // Auto-commit is off for all the saves below; the finally block puts back the mode in
        // force before, even when a save or a check throws.
        repository.setAutoCommit(false);
        try {
            ProfileVersion version = new ProfileVersion();
            version.setForProfile(profile);
            TargetDatabaseCredential target = new TargetDatabaseCredential();
            target.setDatabaseName(targetDbInfo.getDbName());
            target.setHostName(targetDbInfo.getHostName());
            target.setSid(targetDbInfo.getSid());
            // The port is stored as text, and null stays null.
            target.setPortNumber(targetDbInfo.getPort() == null ? null : targetDbInfo.getPort().toString());
            if (targetDbInfo.getLoginCredentials() != null) {
                target.setUsername(targetDbInfo.getLoginCredentials().getUserName());
                target.setPlaintextPassword(targetDbInfo.getLoginCredentials().getPassword());
            }
            version.setTargetDatabaseCredential(save(target));
            // A host credential is stored only when an OS account is given; the group goes with it
            // even when null.
            if (osAccount != null) {
                HostCredential host = new HostCredential();
                host.setUsername(osAccount);
                host.setGroupname(osGroup);
                version.setOracleHostCredential(save(host));
            }
            if (rmanInfo != null) {
                RMANDatabaseCredential rman = new RMANDatabaseCredential();
                rman.setUsername(rmanInfo.getLoginCredentials() == null ? null : rmanInfo.getLoginCredentials().getUserName());
                rman.setPlaintextPassword(rmanInfo.getLoginCredentials() == null ? null : rmanInfo.getLoginCredentials().getPassword());
                rman.setDatabaseName(rmanInfo.getDatabaseName());
                rman.setUsingControlfile(rmanInfo.isUsingControlfile());
                version.setRmanCredential(save(rman));
            }
            if (datasetInfo != null) {
                // The dataset is named by the request or, by default, after the profile and the
                // scope, as in "smo_p1_full" for profile p1.
                version.setDataset(save(dataset(new Dataset(), datasetInfo, DatabaseOperationScope.FULL)));
            }
            if (archivelogSettingsInfo != null) {
                ArchivelogSettings settings = new ArchivelogSettings();
                if (archivelogSettingsInfo.getArchivelogRetentionDurationInfo() != null) {
                    // An invalid retention throws here, inside the try, so the auto-commit mode is
                    // still restored.
                    setRetention(settings, archivelogSettingsInfo.getArchivelogRetentionDurationInfo());
                }
                // Stores the include flag as the request gives it, which is false when the request
                // left it out.
                settings.setIncludedWithOnlineBackup(archivelogSettingsInfo.getIsIncludeWithOnlineBackups());
                version.setArchivelogSettings(save(settings));
                // A logs dataset is stored only together with archive-log settings. The cast holds
                // because dataset returns the same object it was given.
                if (archivelogSettingsInfo.getLogsDatasetInfo() != null) {
                    version.setArchivelogDataset(save((ArchivelogDataset) dataset(new ArchivelogDataset(),
                            archivelogSettingsInfo.getLogsDatasetInfo(), DatabaseOperationScope.LOGS)));
                }
            }
            if (profileNotificationInfo != null) {
                version.setProfileNotification(save(notification(profileNotificationInfo)));
                // The summary membership is changed by profile name, apart from this version's
                // records.
                setInSummaryNotification(profile.getName(), profileNotificationInfo.isAddTosummaryAlert());
            }
            // The version is saved before its retention policies, each of which points back to it.
            repository.save(version);
            for (RetentionPolicyInfo info : retentionPolicyInfos) {
                RetentionPolicy policy = new RetentionPolicy();
                policy.setForProfileVersion(version);
                policy.setRetentionClass(RetentionClass.fromString(info.getRetentionClass()));
                policy.setBackupsToRetain(info.getBackupsToRetain());
                policy.setDuration(info.getDuration());
                version.getRetentionPolicies().add(save(policy));
            }
            if (historyInfo != null) {
                // Each old history record is deleted from the repository and the set is emptied
                // before the new records are added, so the request's history replaces the old
                // history as a whole.
                profile.getProfileHistorySet().forEach(repository::delete);
                profile.getProfileHistorySet().clear();
                for (HistoryInfo info : historyInfo) {
                    // the choice to keep no history is stored as no settings
                    if (HistoryUtils.isNotEnabled(info.getOperationName())) {
                        continue;
                    }
                    ProfileHistory history = new ProfileHistory();
                    history.setForProfile(profile);
                    history.setOperationName(info.getOperationName());
                    history.setRetentionClass(info.getRetentionClass());
                    history.setCount(info.getCount());
                    profile.getProfileHistorySet().add(save(history));
                }
            }
            // Earlier versions stay in the list; only the current pointer moves to the new one.
            profile.getVersions().add(version);
            profile.setCurrentVersion(version);
            return version;
        } finally {
            repository.restorePreviousAutoCommit();
        }
    }

    /**
     * Has the protection manager protect the backups of the scope through the dataset: by its
     * policy, when it names one.
     */
    protected void createOrUpdateDataset(Dataset dataset, DatabaseOperationScope scope) {
        // Without a policy name nothing is done, and the scope is not used.
        if (dataset.getProtectionPolicyName() != null) {
            profileDatasetUtils.setProtectionPolicy(dataset.getName(), dataset.getProtectionPolicyName());
        }
    }

    protected void createOrUpdateDataset(ArchivelogDataset dataset, DatabaseOperationScope scope) {
        // Archive-log datasets are handled the same way as other datasets.
        createOrUpdateDataset((Dataset) dataset, scope);
    }

    /**
     * Adds the profile to the repository's summary notification, or takes it out.
     */
    private void setInSummaryNotification(String profileName, boolean inSummary) {
        SummaryNotification summary = getRepositoryManager().processingQuery.querySummaryNotification();
        // A summary is created only when the profile is being added; removing a profile when there
        // is no summary does nothing.
        if (summary == null && inSummary) {
            summary = save(new SummaryNotification());
        }
        // add and remove return true only when the set changes, so a commit happens only on a real
        // change. For example, adding a name that is already present commits nothing.
        if (summary != null && (inSummary ? summary.getProfileNames().add(profileName) : summary.getProfileNames().remove(profileName))) {
            getRepository().autoCommit();
        }
    }

    private Dataset dataset(Dataset dataset, DatasetInfo info, DatabaseOperationScope scope) {
        // Example: with no name given, profile p1 and scope LOGS give "smo_p1_logs".
        dataset.setName(info.getDatasetName() != null ? info.getDatasetName() : "smo_" + getProfileName() + "_" + scope.name().toLowerCase());
        dataset.setProtectionPolicyName(info.getProtectionPolicyName());
        // Conformance is CONFORMING when a policy is named and UNKNOWN otherwise.
        dataset.setConformanceStatus(info.getProtectionPolicyName() == null ? ConformanceStatus.UNKNOWN : ConformanceStatus.CONFORMING);
        return dataset;
    }

    private static ProfileNotification notification(ProfileNotificationInfo info) {
        ProfileNotification notification = new ProfileNotification();
        notification.setProfileAlert(info.isProfileNotification());
        // Each outcome's fields are set only when that outcome is given; otherwise they keep
        // ProfileNotification's own defaults.
        if (info.getSuccessNotification() != null) {
            notification.setSuccessAlert(info.getSuccessNotification().isAlertEnabled());
            notification.setSuccessEmailAddress(info.getSuccessNotification().getEmailAddress());
            notification.setSuccessSubjectPattern(info.getSuccessNotification().getSubjectPattern());
        }
        if (info.getFailureNotification() != null) {
            notification.setFailureAlert(info.getFailureNotification().isAlertEnabled());
            notification.setFailureEmailAddress(info.getFailureNotification().getEmailAddress());
            notification.setFailureSubjectPattern(info.getFailureNotification().getSubjectPattern());
        }
        return notification;
    }

    /**
     * Sets the archive-log retention: the duration in the unit named, or else in the one unit given
     * a count.
     */
    private static void setRetention(ArchivelogSettings settings, ArchivelogRetentionDurationInfo info) {
        // A named unit takes precedence over the separate counts.
        if (info.getArchivelogRetentionDurationClass() != null) {
            try {
                // The name is trimmed and upper-cased before valueOf, so a name that differs from
                // a constant only in case or in surrounding spaces still matches.
                settings.setRetentionDurationClass(ArchivelogRetentionDurationClass.valueOf(info.getArchivelogRetentionDurationClass().trim()
                        .toUpperCase()));
                settings.setRetentionDuration(info.getArchivelogRetentionDuration());
                return;
            } catch (IllegalArgumentException e) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_ARCHIVE_LOG_RETENTION_INVALID,
                        info.getArchivelogRetentionDurationClass()));
            }
        }
        // The position in this array is used as the index into values(), so its order must follow
        // the order of the enum's constants.
        int[] counts = {info.getHours(), info.getDays(), info.getWeeks(), info.getMonths()};
        for (int i = 0; i < counts.length; i++) {
            // The first positive count wins. For example, hours 0, days 3 and weeks 2 store 3 with
            // values()[1].
            if (counts[i] > 0) {
                settings.setRetentionDuration(counts[i]);
                settings.setRetentionDurationClass(ArchivelogRetentionDurationClass.values()[i]);
                return;
            }
        }
        // All counts zero or negative with no named unit is invalid.
        throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_ARCHIVE_LOG_RETENTION_INVALID, ""));
    }

    /**
     * Returns the record it saved so that calls can be chained in setters.
     */
    private <R extends com.soltevo.dlm.repository.common.RepositoryObject> R save(R record) {
        getRepository().save(record);
        return record;
    }
}

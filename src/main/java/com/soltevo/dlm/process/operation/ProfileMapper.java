/*
 * Two static conversions. createProfileInfo turns a profile's current version and its history into
 * the service's profile info. createDatabaseInfo lists a database's files by kind, either from the
 * files a backup recorded or from the live instance's V$ views, with data files grouped under
 * their tablespaces.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.soltevo.dlm.api.soap.ArchivelogRetentionDurationInfo;
import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.DatabaseInfo;
import com.soltevo.dlm.api.soap.DatafileInfo;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.FileInfo;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.ProfileInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo.OpStatusNotificationInfo;
import com.soltevo.dlm.api.soap.RMANConnectionInfo;
import com.soltevo.dlm.api.soap.TablespaceInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.profile.ArchivelogSettings;
import com.soltevo.dlm.repository.profile.Dataset;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileHistory;
import com.soltevo.dlm.repository.profile.ProfileNotification;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.oracle.jdbc.JDBCTemplate;

/**
 * Maps profiles and databases to the service's types; passwords are left out.
 */
public final class ProfileMapper {

    /**
     * Static methods only; no instances.
     */
    private ProfileMapper() {}

    public static ProfileInfo createProfileInfo(Profile profile) {
        // The current version and its target credential are read without null checks, so the
        // profile must have a current version.
        ProfileVersion version = profile.getCurrentVersion();
        ProfileInfo info = new ProfileInfo();
        info.setProfileName(profile.getName());
        info.setComment(profile.getComments());
        info.setSnapnamePattern(profile.getSnapnamePattern());
        TargetDatabaseCredential target = version.getTargetDatabaseCredential();
        // In OS authentication mode no login is given; otherwise only the user name is. The stored
        // port text is parsed back to an Integer.
        info.setTargetDbInfo(new DatabaseConnectionInfo(target.getDatabaseName(), target.getHostName(), target.isOsAuthenticationMode()
                ? null : new LoginCredentials(null, target.getUsername()), target.getPortNumber() == null ? null
                : Integer.valueOf(target.getPortNumber()), target.getSid()));
        if (version.getOracleHostCredential() != null) {
            info.setOsAccount(version.getOracleHostCredential().getUsername());
            info.setOsGroup(version.getOracleHostCredential().getGroupname());
        }
        if (version.getRmanCredential() != null) {
            info.setRmanInfo(new RMANConnectionInfo(new LoginCredentials(null, version.getRmanCredential().getUsername()),
                    version.getRmanCredential().getDatabaseName(), version.getRmanCredential().isUsingControlfile()));
        }
        // Policies are read in the version's sorted order, turned into infos, and passed through
        // coalesceRetentionPolicyInfos.
        info.setRetentionInfo(RetentionPolicyUtils.getInstance().coalesceRetentionPolicyInfos(new ArrayList<>(RetentionPolicyUtils
                .getInstance().createRetentionPolicyInfosFromRetentionPolicies(version.getRetentionPolicysSorted()))));
        info.setDatasetInfo(datasetInfo(version.getDataset()));
        ArchivelogSettings archivelogSettings = version.getArchivelogSettings();
        if (archivelogSettings != null) {
            ArchivelogSettingsInfo settings = new ArchivelogSettingsInfo();
            // Duration info is given only when a unit is stored; the include flag and the logs
            // dataset are copied either way.
            if (archivelogSettings.getRetentionDurationClass() != null) {
                ArchivelogRetentionDurationInfo duration = new ArchivelogRetentionDurationInfo();
                duration.setArchivelogRetentionDuration(archivelogSettings.getRetentionDuration());
                duration.setArchivelogRetentionDurationClass(archivelogSettings.getRetentionDurationClass().getName());
                settings.setArchivelogRetentionDurationInfo(duration);
            }
            settings.setIsIncludeWithOnlineBackups(archivelogSettings.getIsIncludedWithOnlineBackup());
            settings.setLogsDatasetInfo(datasetInfo(version.getArchivelogDataset()));
            info.setArchivelogSettingsInfo(settings);
        }
        ProfileNotification notification = version.getProfileNotification();
        if (notification != null) {
            ProfileNotificationInfo notificationInfo = new ProfileNotificationInfo();
            notificationInfo.setProfileNotification(notification.getIsProfileAlert());
            // Both outcome infos are always built, even when the stored address and pattern are
            // null.
            notificationInfo.setSuccessNotification(outcome(notification.getIsSuccessAlert(), notification.getSuccessEmailAddress(),
                    notification.getSuccessSubjectPattern()));
            notificationInfo.setFailureNotification(outcome(notification.getIsFailureAlert(), notification.getFailureEmailAddress(),
                    notification.getFailureSubjectPattern()));
            info.setProfileNotificationInfo(notificationInfo);
        }
        // History is always a list, empty when the profile has none.
        info.setHistoryInfos(new ArrayList<HistoryInfo>());
        for (ProfileHistory history : profile.getProfileHistorySet()) {
            info.getHistoryInfos().add(new HistoryInfo(history.getOperationName(), history.getRetentionClass(), history.getCount()));
        }
        return info;
    }

    /**
     * @param database a database a backup recorded, or null for the target database as it is now
     * @return its archived logs, control files, online logs and tablespaces with their data files
     */
    public static DatabaseInfo createDatabaseInfo(DatabaseInstanceContainer database, DatabaseSession databaseSession) {
        DatabaseInfo info = new DatabaseInfo();
        // A LinkedHashMap keeps tablespaces in the order in which their first data file is seen.
        Map<String, TablespaceInfo> tablespaces = new LinkedHashMap<String, TablespaceInfo>();
        if (database != null) {
            // Each recorded file is put in exactly one kind, in the order the checks are made; a
            // file of any other type is left out.
            for (FileContainer file : database.filesSet()) {
                if (file.getType() == FileContainerType.ARCHIVED_LOG) {
                    info.getArchiveLogs().add(file(file.getName()));
                } else if (file.getType().isControl()) {
                    info.getControlFiles().add(file(file.getName()));
                } else if (file.getType().isRedoLog()) {
                    info.getOnlineRedoLogs().add(file(file.getName()));
                } else if (file.getType() == FileContainerType.DATA) {
                    datafile(tablespaces, file.getTablespace(), file.getName());
                }
            }
        } else {
            JDBCTemplate sql = databaseSession.getTargetOracleDatabase().getLocalInstance().getJDBCTemplate();
            // Only archived logs that are not deleted are listed, in sequence order.
            sql.query("SELECT NAME FROM V$ARCHIVED_LOG WHERE DELETED = 'NO' ORDER BY SEQUENCE#", row -> info.getArchiveLogs().add(
                    file(row.getString("NAME"))));
            sql.query("SELECT NAME FROM V$CONTROLFILE", row -> info.getControlFiles().add(file(row.getString("NAME"))));
            // Online log members are listed in group order, with every member of a group included.
            sql.query("SELECT MEMBER FROM V$LOGFILE ORDER BY GROUP#", row -> info.getOnlineRedoLogs().add(file(row.getString("MEMBER"))));
            // Data files are joined to their tablespace names and read in file-number order.
            sql.query("SELECT t.NAME TS, d.NAME FROM V$DATAFILE d JOIN V$TABLESPACE t ON d.TS# = t.TS# ORDER BY d.FILE#",
                    row -> datafile(tablespaces, row.getString("TS"), row.getString("NAME")));
        }
        // Tablespaces are added after all their files are known, so each one carries all of its
        // data files.
        info.getTablespaces().addAll(tablespaces.values());
        return info;
    }

    private static boolean datafile(Map<String, TablespaceInfo> tablespaces, String tablespace, String name) {
        DatafileInfo datafile = new DatafileInfo();
        datafile.setName(name);
        // The tablespace is created on its first data file. For example, files a in T1, b in T2
        // and c in T1 give T1 with a and c, and T2 with b.
        return tablespaces.computeIfAbsent(tablespace, key -> {
            TablespaceInfo info = new TablespaceInfo();
            info.setName(key);
            return info;
        }).getDatafiles().add(datafile);
    }

    private static FileInfo file(String name) {
        FileInfo file = new FileInfo();
        file.setName(name);
        return file;
    }

    private static DatasetInfo datasetInfo(Dataset dataset) {
        // No dataset gives null, so the caller's setter receives null.
        if (dataset == null) {
            return null;
        }
        DatasetInfo info = new DatasetInfo();
        info.setDatasetName(dataset.getName());
        info.setProtectionPolicyName(dataset.getProtectionPolicyName());
        // The status is given as the enum's name, or null when none is stored.
        info.setConformanceStatus(dataset.getConformanceStatus() == null ? null : dataset.getConformanceStatus().name());
        return info;
    }

    private static OpStatusNotificationInfo outcome(boolean enabled, String emailAddress, String subjectPattern) {
        OpStatusNotificationInfo info = new OpStatusNotificationInfo();
        info.setAlertEnabled(enabled);
        info.setEmailAddress(emailAddress);
        info.setSubjectPattern(subjectPattern);
        return info;
    }
}

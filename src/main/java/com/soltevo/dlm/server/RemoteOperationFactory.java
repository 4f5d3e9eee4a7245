/*
 * Declares, as a Java RMI remote interface, one factory method per kind of client operation:
 * profiles, backups, restores, clones, clone splits, schedules, history, archive logs,
 * notifications and storage. Every method declares RemoteException. Each method except
 * createRemoteOperation and getOperationContext takes the caller's SnapManagerSession as its first
 * argument. The returned Operable is driven by the caller through start, finish and end. The
 * Spring context from getOperationContext is what RemoteOperationImpl autowires an operation's
 * fields from before that operation first starts.
 */
package com.soltevo.dlm.server;

import com.soltevo.dlm.api.soap.ArchivelogPruneInfo;
import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.ArchivelogStructureQueryResult;
import com.soltevo.dlm.api.soap.BackupInfo;
import com.soltevo.dlm.api.soap.BackupListResult;
import com.soltevo.dlm.api.soap.BackupLocationListResult;
import com.soltevo.dlm.api.soap.CloneInfo;
import com.soltevo.dlm.api.soap.CloneListResult;
import com.soltevo.dlm.api.soap.CloneSplitResult;
import com.soltevo.dlm.api.soap.CloneSplitStopResult;
import com.soltevo.dlm.api.soap.CloneTemplateResult;
import com.soltevo.dlm.api.soap.DataBackupInfo;
import com.soltevo.dlm.api.soap.DatabaseStructureQueryResult;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.DumpResult;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.GetArtifactsResult;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.HistoryListResult;
import com.soltevo.dlm.api.soap.HistoryOperationInfo;
import com.soltevo.dlm.api.soap.HistoryRetentionInfo;
import com.soltevo.dlm.api.soap.HistoryShowResult;
import com.soltevo.dlm.api.soap.OperationListResult;
import com.soltevo.dlm.api.soap.OperationShowResult;
import com.soltevo.dlm.api.soap.PluginCheckResult;
import com.soltevo.dlm.api.soap.ProfileInfo;
import com.soltevo.dlm.api.soap.ProfileMapInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo;
import com.soltevo.dlm.api.soap.RMANConnectionInfo;
import com.soltevo.dlm.api.soap.RecoveryType;
import com.soltevo.dlm.api.soap.RestoreFromSecondaryInfo;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.ScheduleCreateInfo;
import com.soltevo.dlm.api.soap.ScheduleResult;
import com.soltevo.dlm.api.soap.ScheduleTime;
import com.soltevo.dlm.api.soap.SmRestoreResult;
import com.soltevo.dlm.api.soap.SplitEstimateResult;
import com.soltevo.dlm.api.soap.SplitStartResult;
import com.soltevo.dlm.api.soap.SplitStatusResult;
import com.soltevo.dlm.api.soap.StorageControllerListResult;
import com.soltevo.dlm.api.soap.backint.InquireResult;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.OperationStatusResult;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.Operation;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.ui.facade.SmVolumeRestoreMode;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.context.support.GenericApplicationContext;

/**
 * Creates a client user's operations; the operations run as that user, with the user's own set of
 * Spring beans. Each method builds one operation from its arguments.
 */
public interface RemoteOperationFactory extends Remote {

    /**
     * Declared to return the narrower RemoteOperation, as are the profile update, backup update,
     * clone update and storage rename methods; for every other method a caller can rely only on
     * Operable. The profile's retention policies come as a collection, and its history settings as
     * a set of HistoryInfo.
     */
    RemoteOperation<SnapManagerResult> createProfileCreateOperation(SnapManagerSession snapManagerSession, String profileName,
            String password, DatabaseConnectionInfo targetDbInfo, String osAccount, String osGroup, RMANConnectionInfo rmanInfo,
            String comment, Collection<RetentionPolicyInfo> retentionPolicyInfos, String snapnamePattern, DatasetInfo datasetInfo,
            ArchivelogSettingsInfo archivelogSettingsInfo, ProfileNotificationInfo profileNotificationInfo,
            Set<HistoryInfo> historyInfo) throws RemoteException;

    /**
     * Takes the same arguments as profile create, plus the removeRman and removeDataset flags; the
     * archive-log argument has the same ArchivelogSettingsInfo type as in create.
     */
    RemoteOperation<SnapManagerResult> createProfileUpdateOperation(SnapManagerSession snapManagerSession, String profileName,
            String password, DatabaseConnectionInfo targetDbInfo, String osAccount, String osGroup, RMANConnectionInfo rmanInfo,
            String comment, Collection<RetentionPolicyInfo> retentionPolicyInfos, String snapnamePattern, DatasetInfo datasetInfo,
            ArchivelogSettingsInfo archivelogRetentionInfo, boolean removeRman, boolean removeDataset,
            ProfileNotificationInfo profileNotificationInfo, Set<HistoryInfo> historyInfo) throws RemoteException;

    /**
     * protect and protectnow are boxed Booleans, so null is a third value a caller can pass.
     * Schedule create takes primitive isProtect, isProtectNow and isNoProtect flags instead.
     * Backup destinations to include and exclude are sets here and arrays in schedule create.
     */
    Operable<SnapManagerResult> createBackupOperation(SnapManagerSession snapManagerSession, String profileName,
            DatabaseOperationMode backupMode, FullBackupInfo fullBackupInfo, DataBackupInfo dataBackupInfo, boolean isArchivelogsBackup,
            String label, String comments, RetentionClass retentionClass, Boolean protect, Boolean protectnow,
            Set<String> includeBackupDestinations, Set<String> excludeBAckupDestinations, boolean shouldVerify, boolean isForced,
            String taskSpecXml, boolean disablehotBackup, boolean forClone) throws RemoteException;

    /**
     * Unlike the backup method, the retention class is a String rather than a RetentionClass. It
     * also carries the archive-log prune settings and the ScheduleCreateInfo timing, and it
     * returns a ScheduleResult.
     */
    Operable<ScheduleResult> createScheduleCreateOperation(SnapManagerSession snapManagerSession, String profileName,
            DatabaseOperationMode backupMode, FullBackupInfo fullBackupInfo, DataBackupInfo dataBackupInfo, boolean isArchivelogsBackup,
            String comment, String retentionClass, boolean isProtect, boolean isProtectNow, boolean isNoProtect,
            String[] includeBackupDestinations, String[] excludeBackupDestinations,
            boolean isVerify,ArchivelogPruneInfo archivelogPruneInfo, String taskSpecXml, ScheduleCreateInfo schedule, boolean isForced,
            boolean disablehotBackup) throws RemoteException;

    /**
     * Overload of createBackupOperation that is told apart by its three parameters; it takes a
     * schedule name in place of all the backup settings.
     */
    Operable<SnapManagerResult> createBackupOperation(SnapManagerSession snapManagerSession, String profileName,
            String scheduleName) throws RemoteException;

    /**
     * The backup is given both as a label and as an OperationId; many methods below take the same
     * label-and-id pair for a backup, clone, split or operation.
     */
    RemoteOperation<SnapManagerResult> createBackupUpdateOperation(SnapManagerSession snapManagerSession, String profileName,
            String backupLabel, OperationId backupId, RetentionClass retentionClass, String scope, String comment) throws RemoteException;

    /**
     * Profile delete takes an isForced flag, while createProfileDestroyOperation further down
     * takes only the profile name.
     */
    Operable<SnapManagerResult> createProfileDeleteOperation(SnapManagerSession snapManagerSession, String profileName,
            boolean isForced) throws RemoteException;

    Operable<ProfileInfo> createProfileShowOperation(SnapManagerSession snapManagerSession, String profileName) throws RemoteException;

    Operable<ProfileMapInfo> createProfileMapOperation(SnapManagerSession snapManagerSession, String profileName) throws RemoteException;

    /**
     * Refreshes any number of profiles in one operation, named by a collection rather than a
     * single profileName.
     */
    Operable<SnapManagerResult> createProfileRefreshOperation(SnapManagerSession snapManagerSession,
            Collection<String> profileNames) throws RemoteException;

    /**
     * Restore and restore preview take identical parameter lists, so the same arguments can be
     * passed to one and then the other.
     */
    Operable<SmRestoreResult> createRestoreOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel,
            OperationId backupId, Set<String> restoreFileSet, Set<String> restoreTablespaceSet, boolean isControlfiles,
            RecoveryType recoveryType, boolean isComplete, String restoreSpecXml, boolean isForced,
            RestoreFromSecondaryInfo restoreFromSecondaryInfo, SmVolumeRestoreMode smVolumeRestoreMode,
            String taskSpecXml) throws RemoteException;

    Operable<SmRestoreResult> createRestorePreviewOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel,
            OperationId backupId, Set<String> restoreFileSet, Set<String> restoreTablespaceSet, boolean isControlfiles,
            RecoveryType recoveryType, boolean isComplete, String restoreSpecXml, boolean isForced,
            RestoreFromSecondaryInfo restoreFromSecondaryInfo, SmVolumeRestoreMode smVolumeRestoreMode,
            String taskSpecXml) throws RemoteException;

    /**
     * A clone from a secondary copy is chosen by isFromSecondary together with copyId;
     * recoverFromLocations is an array of locations.
     */
    Operable<SnapManagerResult> createCloneOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel,
            OperationId backupId, String newSid, String hostName, String cloneLabel, String comment, String cloneSpecXml,
            String spaceReserve, boolean isFromSecondary, String copyId, String[] recoverFromLocations,
            String taskSpecXml) throws RemoteException;

    RemoteOperation<SnapManagerResult> createCloneUpdateOperation(SnapManagerSession snapManagerSession, String profileName,
            String cloneLabel, OperationId cloneId, String comment) throws RemoteException;

    /**
     * Builds a CloneTemplateResult from the backup chosen by label or id, with no clone settings
     * as input.
     */
    Operable<CloneTemplateResult> createCloneTemplateOperation(SnapManagerSession snapManagerSession, String profileName,
            String backupLabel, OperationId backupId) throws RemoteException;

    Operable<SnapManagerResult> createCloneDetachOperation(SnapManagerSession snapManagerSession, String profileName, String cloneLabel,
            OperationId cloneId) throws RemoteException;

    /**
     * Mount takes a host name and a secondary copy choice; the matching unmount takes neither,
     * only an isForce flag.
     */
    Operable<SnapManagerResult> createManageMountOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel,
            String scope, OperationId backupId, String hostName, boolean isFromSecondary, String copyId) throws RemoteException;

    Operable<SnapManagerResult> createManageUnmountOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel,
            String scope, OperationId backupId, boolean isForce) throws RemoteException;

    /**
     * Remove backup and free backup take identical parameter lists, each with an isAll flag and an
     * isForce flag.
     */
    Operable<SnapManagerResult> createManageRemoveBackupOperation(SnapManagerSession snapManagerSession, String profileName,
            String backupLabel, OperationId backupId, String scope, boolean isAll, boolean isForce) throws RemoteException;

    Operable<SnapManagerResult> createManageFreeBackupOperation(SnapManagerSession snapManagerSession, String profileName,
            String backupLabel, OperationId backupId, String scope, boolean isAll, boolean isForce) throws RemoteException;

    /**
     * cloneIdsBeingSplit is declared as a concrete HashSet, here and in the clone split and split
     * estimate methods, so callers of all three must pass a HashSet.
     */
    Operable<SnapManagerResult> createManageRemoveCloneOperation(SnapManagerSession snapManagerSession, HashSet<String> cloneIdsBeingSplit,
            String profileName, String cloneLabel, OperationId cloneId, boolean isForce) throws RemoteException;

    Operable<SnapManagerResult> createVerifyOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel,
            OperationId backupId, boolean isForced) throws RemoteException;

    /**
     * Dumps the operation picked by label or id and returns a DumpResult.
     */
    Operable<DumpResult> createDumpOperation(SnapManagerSession snapManagerSession, String profileName, String operationLabel,
            OperationId operationId) throws RemoteException;

    Operable<SnapManagerResult> createCheckOperation(SnapManagerSession snapManagerSession, String profileName) throws RemoteException;

    /**
     * maxElementsToReturn is an int cap on the size of the list; the clone, operation, history and
     * storage controller lists take the same kind of cap.
     */
    Operable<BackupListResult> createBackupListOperation(SnapManagerSession snapManagerSession, String profileName,
            int maxElementsToReturn, String scope, boolean isVerbose) throws RemoteException;

    Operable<BackupInfo> createBackupShowOperation(SnapManagerSession snapManagerSession, String profileName, String backupOperationLabel,
            OperationId backupOperationId, String scope) throws RemoteException;

    /**
     * Refreshes several backups at once, picked by OperationId only, with no labels.
     */
    Operable<SnapManagerResult> createBackupRefreshOperation(SnapManagerSession snapManagerSession, String profileName,
            Collection<OperationId> backupIds) throws RemoteException;

    Operable<BackupLocationListResult> createBackupLocationListOperation(SnapManagerSession snapManagerSession, String profileName,
            String backupOperationLabel, OperationId backupOperationId) throws RemoteException;

    Operable<CloneListResult> createCloneListOperation(SnapManagerSession snapManagerSession, String profileName,
            int maxElementsToReturn) throws RemoteException;

    Operable<CloneInfo> createCloneShowOperation(SnapManagerSession snapManagerSession, String profileName, String cloneOperationLabel,
            OperationId cloneOperationId) throws RemoteException;

    /**
     * Returns the target database's structure for the profile; the archive-log structure query
     * below adds an isForce flag.
     */
    Operable<DatabaseStructureQueryResult> createDatabaseStructureQueryOperation(SnapManagerSession snapManagerSession,
            String profileName) throws RemoteException;

    Operable<ArchivelogStructureQueryResult> createArchivelogStructureQueryOperation(SnapManagerSession snapManagerSession,
            String profileName, boolean isForce) throws RemoteException;

    /**
     * Operation show and operation list are profile-scoped, like the history methods further down.
     */
    Operable<OperationShowResult> createOperationShowOperation(SnapManagerSession snapManagerSession, String profileName, String opLabel,
            OperationId opId) throws RemoteException;

    Operable<OperationListResult> createOperationListOperation(SnapManagerSession snapManagerSession, String profileName,
            int maxElementsToReturn) throws RemoteException;

    /**
     * The only method scoped by a user name string rather than by a profile or repository.
     */
    Operable<PluginCheckResult> createPluginStructureCheckOperation(SnapManagerSession snapManagerSession,
            String user) throws RemoteException;

    Operable<SnapManagerResult> createScheduleDeleteOperation(SnapManagerSession snapManagerSession, String profileName,
            String scheduleName) throws RemoteException;

    /**
     * newState is a plain String; nothing in this interface constrains its values.
     */
    Operable<SnapManagerResult> createScheduleChangeStateOperation(SnapManagerSession snapManagerSession, String profileName,
            String scheduleName, String newState) throws RemoteException;

    /**
     * Update takes a whole ScheduleCreateInfo, the same type that schedule create takes, and
     * returns a ScheduleResult.
     */
    Operable<ScheduleResult> createScheduleUpdateOperation(SnapManagerSession snapManagerSession, String profileName, String scheduleName,
            ScheduleCreateInfo schedule) throws RemoteException;

    /**
     * Gets the artifacts of the operation picked by label or id.
     */
    Operable<GetArtifactsResult> createGetArtifactsOperation(SnapManagerSession snapManagerSession, String profileName, String label,
            OperationId operationId) throws RemoteException;

    /**
     * Backint inquiry: infileLines carries the request lines, and maxResultBuffering is an int
     * limit passed with the biCaller, biBackup and biRequest strings.
     */
    Operable<InquireResult> createBackintInquireOperation(SnapManagerSession snapManagerSession, String profileName, String type,
            boolean isUnattended, String[] infileLines, String biCaller, String biBackup, String biRequest,
            int maxResultBuffering) throws RemoteException;

    <T extends SnapManagerResult> Operable<T> createRemoteOperation(Class<T> resultClass, Class<? extends Operation<T>> operationClass,
            Object... constructorArgs) throws RemoteException;

    /**
     * Returns the Spring context whose autowire-capable bean factory RemoteOperationImpl.start
     * uses to fill an operation's Autowired fields, on its first start only.
     */
    GenericApplicationContext getOperationContext() throws RemoteException;

    /**
     * Carries the SMTP host, port, sender address and optional mail authentication user and
     * password for one repository, named by repoName and repoUser.
     */
    Operable<SnapManagerResult> createOrUpdateNotificationConfigurationOperation(SnapManagerSession snapManagerSession, String repoName,
            String repoUser, String fromEmailId, String smtpHost, int port, boolean mailAuthentication, String userName,
            String password) throws RemoteException;

    /**
     * A summary notification lists profiles as an array and takes its timing as a ScheduleTime.
     */
    Operable<SnapManagerResult> createOrUpdateSummaryNotification(SnapManagerSession snapManagerSession, String repoName, String username,
            boolean isActive, String emailAddress, String subjectPattern, ScheduleTime scheduleTime, String[] profiles,
            String notificationHost) throws RemoteException;

    /**
     * Starts a split of the clone picked by label or id. It takes the target database and the name
     * of the profile to create, and the shared cloneIdsBeingSplit set.
     */
    Operable<SplitStartResult> createCloneSplitOperation(SnapManagerSession snapManagerSession, DatabaseConnectionInfo targetDbInfo,
            HashSet<String> cloneIdsBeingSplit, String cloneProfileName, String cloneLabel, OperationId cloneId, String splitLabel,
            String splitComment, String newProfileName) throws RemoteException;

    /**
     * Stopping a split needs its label or id, the jobId and the new profile name given when the
     * split started.
     */
    Operable<CloneSplitStopResult> createStopCloneSplitOperation(SnapManagerSession snapManagerSession, String profileName,
            String splitLabel, OperationId splitId, String jobId, String newProfileName) throws RemoteException;

    /**
     * Takes an OperationManager, as does createStatusOperation in ServerInternalOperationFactory,
     * so the status can be read from the operations that manager holds.
     */
    Operable<OperationStatusResult> createCloneSplitStatusOperation(SnapManagerSession snapManagerSession, String profileName,
            String splitLabel, OperationId splitId, OperationManager operationManager) throws RemoteException;

    Operable<SplitEstimateResult> createCloneSplitEstimateOperation(SnapManagerSession snapManagerSession, String profileName,
            HashSet<String> cloneIdsBeingSplit, String cloneLabel, OperationId cloneId) throws RemoteException;

    Operable<SnapManagerResult> createRemoveSplitOperation(SnapManagerSession snapManagerSession, String profileName, String splitLabel,
            OperationId splitId) throws RemoteException;

    /**
     * The poller is keyed by the split jobId and by cloneSplitOperationHistoryId in addition to
     * the split's label and id.
     */
    Operable<SnapManagerResult> createSplitPollerOperation(SnapManagerSession snapManagerSession, String cloneProfileName, String jobId,
            String splitLabel, OperationId splitId, String cloneSplitOperationHistoryId) throws RemoteException;

    Operable<SplitStatusResult> createSplitOperationStatusOperation(SnapManagerSession snapManagerSession, String profileName,
            String splitLabel, OperationId splitId) throws RemoteException;

    Operable<CloneSplitResult> createCloneSplitResultOperation(SnapManagerSession snapManagerSession, String profileName,
            String splitLabel, OperationId splitId) throws RemoteException;

    /**
     * Links the new profile to the clone, the split and the profile-create operation, each given
     * by OperationId.
     */
    Operable<SnapManagerResult> createProfileChainingOperation(SnapManagerSession snapManagerSession, String newProfileName,
            String cloneProfileName, String cloneLabel, OperationId cloneId, String splitLabel, OperationId splitId,
            OperationId profileCreateId) throws RemoteException;

    /**
     * Takes the detach operation's id and the profile-create operation's id, rather than a split.
     */
    Operable<SnapManagerResult> createUpdateAutoGenProfileOperation(SnapManagerSession snapManagerSession, String newProfileName,
            String cloneProfileName, OperationId detachId, OperationId profileCreateId) throws RemoteException;

    Operable<SnapManagerResult> createProfileDestroyOperation(SnapManagerSession snapManagerSession,
            String profileName) throws RemoteException;

    /**
     * History set, remove, list and purge each take the same trio: an array of profile names, an
     * allProfiles flag and a RepositoryConnectionInfo.
     */
    Operable<SnapManagerResult> createHistorySetOperation(SnapManagerSession snapManagerSession, String[] profileNames,
            boolean allProfiles, RepositoryConnectionInfo repoInfo, String[] operationNames,
            HistoryRetentionInfo historyRetentionInfo) throws RemoteException;

    Operable<HistoryShowResult> createHistoryShowOperation(SnapManagerSession snapManagerSession,
            String profileName) throws RemoteException;

    Operable<SnapManagerResult> createHistoryRemoveOperation(SnapManagerSession snapManagerSession, String[] profileNames,
            boolean allProfiles, RepositoryConnectionInfo repoInfo, String[] operationNames) throws RemoteException;

    Operable<HistoryListResult> createHistoryListOperation(SnapManagerSession snapManagerSession, String[] profileNames,
            boolean allProfiles, RepositoryConnectionInfo repoInfo, String[] operationNames,
            int maxElementsToReturn) throws RemoteException;

    /**
     * Shows one operation's history, yet is typed to return a HistoryListResult rather than a
     * HistoryShowResult.
     */
    Operable<HistoryListResult> createHistoryOperationShowOperation(SnapManagerSession snapManagerSession, String profileName,
            String operationLabel, OperationId operationId) throws RemoteException;

    Operable<SnapManagerResult> createPurgeHistoryOperation(SnapManagerSession snapManagerSession, String[] profileNames,
            boolean allProfiles, RepositoryConnectionInfo repoInfo, HistoryOperationInfo historyOperationInfo) throws RemoteException;

    /**
     * Prunes archive logs relative to the backup given by lastBackupId; the overload further down
     * takes a schedule name instead.
     */
    Operable<SnapManagerResult> createArchivelogPruneOperation(SnapManagerSession snapManagerSession, String profileName,
            OperationId lastBackupId, ArchivelogPruneInfo archivelogPruneInfo, boolean isForced) throws RemoteException;

    Operable<SnapManagerResult> createArchivelogConsolidateOperation(SnapManagerSession snapManagerSession, String profileName,
            OperationId lastBackupId, boolean isForced) throws RemoteException;

    /**
     * Overload told apart from the id form by its String scheduleName third parameter; consolidate
     * has the same pair of overloads.
     */
    Operable<SnapManagerResult> createArchivelogPruneOperation(SnapManagerSession snapManagerSession, String profileName,
            String scheduleName) throws RemoteException;

    Operable<SnapManagerResult> createArchivelogConsolidateOperation(SnapManagerSession snapManagerSession, String profileName,
            String scheduleName) throws RemoteException;

    /**
     * Deletes the history of several operations at once, given as an array of OperationIds.
     */
    Operable<SnapManagerResult> createOperationHistoryDeleteOperation(SnapManagerSession snapManagerSession, String profileName,
            OperationId[] operationIds) throws RemoteException;

    /**
     * Renames a storage system of the profile from oldStorageName to newStorageName.
     */
    RemoteOperation<SnapManagerResult> createStorageRenameOperation(SnapManagerSession snapManagerSession, String profileName,
            String oldStorageName, String newStorageName) throws RemoteException;

    Operable<StorageControllerListResult> createStorageControllerListOperation(SnapManagerSession snapManagerSession, String profileName,
            int maxElementsToReturn) throws RemoteException;

    /**
     * Takes only the profile name and returns a plain SnapManagerResult.
     */
    Operable<SnapManagerResult> createCalculateRecoveryStatusOperation(SnapManagerSession snapManagerSession,
            String profileName) throws RemoteException;
}

/*
 * Declares the SOAP operations of the server under one fixed target namespace, which is part of
 * the contract clients bind to, so changing it breaks existing callers. Each method becomes one
 * operation whose request carries its parameters and whose reply is a result object such as
 * SnapManagerResult or one of its subclasses. Listings come in start, next and end triples: start
 * takes a page size, and next and end take back the last page's result object. Many calls on a
 * single backup, clone, split or recorded operation take it both as a label and as an OperationId.
 * Clone splits lead into profiles: startCloneSplit carries a full set of profile settings, and
 * profileChaining takes the clone, split and profile-creation ids.
 */
package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.JvmLaunchRequest;
import com.soltevo.dlm.api.soap.common.JvmLaunchResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.StringResult;
import com.soltevo.dlm.ui.facade.PasswordlessConnectionInfo;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The service interface of the server: profiles, backups, restores, clones and clone splits,
 * schedules, operation history and server information. Every call answers with a result whose
 * error fields tell failures; none throws a fault for a failed operation.
 */
@WebService(targetNamespace = "http://vendor.example/smai/SMO")
public interface SMO {

    VersionResult getVersion();

    DateResult getDate();

    /**
     * Takes the profile password as a plain string beside the connection details, and
     * historyInfoArray gives a history setting per operation at creation time.
     */
    SnapManagerResult profileCreate(String profileName, String password, DatabaseConnectionInfo targetDbInfo, String osAccount,
            String osGroup, RMANConnectionInfo rmanInfo, String comment, RetentionInfo retentionInfo, String snapnamePattern,
            DatasetInfo datasetInfo, ArchivelogSettingsInfo archivelogSettingsInfo,
            ProfileNotificationInfo profileNotificationInfo, HistoryInfo historyInfoArray[]);

    /**
     * Takes exactly the parameters of profileCreate, in the same order, so callers can switch
     * between the two without reshaping the request.
     */
    SnapManagerResult profileCreateSynch(String profileName, String password, DatabaseConnectionInfo targetDbInfo,
            String osAccount, String osGroup, RMANConnectionInfo rmanInfo, String comment, RetentionInfo retentionInfo,
            String snapnamePattern, DatasetInfo datasetInfo, ArchivelogSettingsInfo archivelogSettingsInfo,
            ProfileNotificationInfo profileNotificationInfo, HistoryInfo historyInfoArray[]);

    /**
     * Differs from profileCreate by the removeRman and removeDataset flags, placed after the
     * archive log settings, which here arrive under the name archivelogRetentionInfo.
     */
    SnapManagerResult profileUpdate(String profileName, String password, DatabaseConnectionInfo targetDbInfo, String osAccount,
            String osGroup, RMANConnectionInfo rmanInfo, String comment, RetentionInfo retentionInfo, String snapnamePattern,
            DatasetInfo datasetInfo, ArchivelogSettingsInfo archivelogRetentionInfo, boolean removeRman, boolean removeDataset,
            ProfileNotificationInfo profileNotificationInfo, HistoryInfo historyInfoArray[]);

    ProfileInfo profileShow(String profileName);

    ProfileMapInfo profileMap(String profileName);

    /**
     * Takes a force flag, unlike profileDestroy, which takes only the profile name.
     */
    SnapManagerResult profileDelete(String profileName, boolean isForced);

    SnapManagerResult profileRefresh(String[] profileNames);

    /**
     * Opens a paged listing with maxElementsToReturn as the page size; pass the reply to
     * profileListNext for the following page and to profileListEnd when done.
     */
    ProfileListResult profileListStart(int maxElementsToReturn);

    ProfileListResult profileListNext(ProfileListResult listResult);

    SnapManagerResult profileListEnd(ProfileListResult listResult);

    /**
     * Profiles are given either by name or through allProfiles with a repository connection, and
     * one HistoryRetentionInfo is taken for all the named operations.
     */
    SnapManagerResult historySet(String[] profileNames, boolean allProfiles, RepositoryConnectionInfo repoInfo,
            String[] operationNames, HistoryRetentionInfo historyRetentionInfo);

    HistoryShowResult historyShow(String profileName);

    SnapManagerResult historyRemove(String[] profileNames, boolean allProfiles, RepositoryConnectionInfo repoInfo,
            String[] operationNames);

    HistoryListResult historyListStart(String[] profileNames, boolean allProfiles, RepositoryConnectionInfo repoInfo,
            String[] operationNames, int maxElementsToReturn);

    HistoryListResult historyListNext(HistoryListResult listResult);

    SnapManagerResult historyListEnd(HistoryListResult listResult);

    /**
     * Names the operations through the operation name of historyOperationInfo rather than an
     * array, unlike historySet and historyRemove.
     */
    SnapManagerResult purgeHistory(String[] profileNames, boolean allProfiles, RepositoryConnectionInfo repoInfo,
            HistoryOperationInfo historyOperationInfo);

    /**
     * Answers with HistoryListResult, the paging type, even though it looks up one operation by
     * label and id.
     */
    HistoryListResult historyOperationShow(String profileName, String operationLabel, OperationId operationId);

    SnapManagerResult deleteHistory(String profileName, OperationId operationIds[]);

    BackupListResult backupListStart(String profileName, int maxElementsToReturn, String scope, boolean isVerbose);

    BackupListResult backupListNext(BackupListResult listResult);

    SnapManagerResult backupListEnd(BackupListResult listResult);

    /**
     * Takes the backup as a label and an OperationId; scope comes last here but sits before
     * backupId in mountBackup and unmountBackup.
     */
    BackupInfo backupShow(String profileName, String backupLabel, OperationId backupId, String scope);

    SnapManagerResult backupRefresh(String profileName, OperationId[] backupIds);

    BackupLocationListResult backupLocationList(String profileName, String backupLabel, OperationId backupId);

    CloneListResult cloneListStart(String profileName, int maxElementsToReturn);

    CloneListResult cloneListNext(CloneListResult listResult);

    SnapManagerResult cloneListEnd(CloneListResult listResult);

    CloneInfo cloneShow(String profileName, String cloneLabel, OperationId cloneId);

    /**
     * backupModeStr travels beside FullBackupInfo and DataBackupInfo, which carry their own mode
     * flags; isProtect, isProtectNow and isNoProtect are three separate booleans in that order.
     */
    SnapManagerResult backup(String profileName, String backupModeStr, FullBackupInfo fullBackupInfo,
            DataBackupInfo dataBackupInfo, boolean isArchivelogsBackup, ArchivelogPruneInfo pruneArchivelogsInfo, String label,
            String comment, String retentionClass, boolean isProtect, boolean isProtectNow, boolean isNoProtect,
            String[] includeBackupDestinations, String[] excludeBackupDestinations, boolean isVerify, boolean isForced,
            String taskSpecXml, boolean disablehotBackup, boolean forClone);

    /**
     * Takes the parameters of backup without label and forClone, adds the ScheduleCreateInfo, and
     * moves the prune info after isVerify and isForced after the schedule, so argument lists
     * cannot be copied positionally.
     */
    ScheduleResult scheduleCreate(String profileName, String backupModeStr, FullBackupInfo fullBackupInfo,
            DataBackupInfo dataBackupInfo, boolean isArchivelogsBackup, String comment, String retentionClass, boolean isProtect,
            boolean isProtectNow, boolean isNoProtect, String[] includeBackupDestinations, String[] excludeBackupDestinations,
            boolean isVerify, ArchivelogPruneInfo archivelogPruneInfo, String taskSpecXml, ScheduleCreateInfo schedule,
            boolean isForced, boolean disablehotBackup);

    SnapManagerResult backupUpdate(String profileName, String backupLabel, OperationId backupId, String retentionClass,
            String scope, String comment);

    /**
     * copyId is a String here and in mountBackup, while restore takes it as an Integer inside
     * RestoreFromSecondaryInfo.
     */
    SnapManagerResult clone(String profileName, String backupLabel, OperationId backupId, String newSid, String hostName,
            String cloneLabel, String comment, String cloneSpecXml, String spaceReserve, boolean isFromSecondary, String copyId,
            String[] recoverFromLocations, String taskSpecXml);

    SnapManagerResult cloneUpdate(String profileName, String cloneLabel, OperationId cloneId, String comment);

    CloneTemplateResult generateCloneTemplate(String profileName, String backupLabel, OperationId backupId);

    /**
     * Selects what to restore by file names, tablespace names and the control file flag.
     */
    SmRestoreResult restore(String profileName, String backupLabel, OperationId backupId, String[] restoreFileArray,
            String[] restoreTablespaceArray, boolean isControlfiles, RecoveryType recoveryType, boolean isComplete,
            String restoreSpecXml, boolean isForced, RestoreFromSecondaryInfo restoreFromSecondaryInfo, String volumeRestoreString,
            boolean isPreviewOnly, String taskSpecFileName);

    /**
     * backupDelete and backupFree take the same parameters, including isAll beside a single label
     * and id.
     */
    SnapManagerResult backupDelete(String profileName, String backupLabel, OperationId backupId, String scope, boolean isAll,
            boolean isForced);

    SnapManagerResult backupFree(String profileName, String backupLabel, OperationId backupId, String scope, boolean isAll,
            boolean isForced);

    SnapManagerResult cloneDelete(String profileName, String cloneLabel, OperationId cloneId, boolean isForced);

    SnapManagerResult cloneDetach(String profileName, String cloneLabel, OperationId cloneId);

    /**
     * Takes the same parameters as cloneDetach.
     */
    SnapManagerResult cloneDetachSync(String profileName, String cloneLabel, OperationId cloneId);

    SnapManagerResult mountBackup(String profileName, String backupLabel, String scope, OperationId backupId, String hostName,
            boolean isFromSecondary, String copyId);

    SnapManagerResult unmountBackup(String profileName, String backupLabel, String scope, OperationId backupId, boolean isForce);

    SnapManagerResult check(String profileName);

    SnapManagerResult verifyBackup(String profileName, String backupLabel, OperationId backupId, boolean isForced);

    OperationListResult operationListStart(String profileName, int maxElementsToReturn);

    OperationListResult operationListNext(OperationListResult listResult);

    SnapManagerResult operationListEnd(OperationListResult listResult);

    OperationShowResult operationShow(String profileName, String operationLabel, OperationId operationId);

    DumpResult dump(String profileName, String operationLabel, OperationId operationId);

    ServerStatusResult getServerStatus();

    /**
     * Returns the same ServerStatusResult type as getServerStatus.
     */
    ServerStatusResult shutdown();

    DatabaseStructureQueryResult getDatabaseStructure(String profileName);

    ArchivelogStructureQueryResult getArchivelogStructure(String profileName, boolean isForce);

    StringResult getPlatform();

    RetentionInfoResult getRetentionDefaults();

    RestoreSecondaryAccessPolicyResult getRestoreSecondaryAccessPolicy();

    ProtectionPolicyListResult listProtectionPolicies();

    PluginListResult pluginList(String operation, String subOperation);

    PluginCheckResult pluginStructureCheck(String user);

    SnapManagerResult scheduleDelete(String profileName, String scheduleName);

    SnapManagerResult scheduleSuspend(String profileName, String scheduleName);

    SnapManagerResult scheduleResume(String profileName, String scheduleName);

    SnapManagerResult scheduleEnd(String profileName, String scheduleName);

    ScheduleResult scheduleUpdate(String profileName, String scheduleName, ScheduleCreateInfo schedule);

    SnapManagerResult scheduleRunNow(String profileName, String scheduleName);

    /**
     * Carries the prune switch as a single boolean, where scheduleCreate takes a full
     * ArchivelogPruneInfo.
     */
    SnapManagerResult kickOffScheduledBackup(String profileName, String scheduleName, boolean isArchivelogPruneEnabled);

    ScheduleListResult scheduleList(String profileName);

    /**
     * Takes a PasswordlessConnectionInfo rather than the RepositoryConnectionInfo the history
     * calls use.
     */
    SnapManagerResult restartSchedulesForRepository(PasswordlessConnectionInfo repoInfo);

    JvmLaunchResult launchOracleJvm(JvmLaunchRequest jvmLaunchRequest, String sid, String databaseName);

    /**
     * Reports the status and the follow-up operation id; the reply type has no error fields of its
     * own, since they sit in the nested OperationStatusResult.
     */
    ChainedOperationStatusResult getChainedOperationStatus(String profileName, OperationId operationId);

    RestoreOperationStatusResult getRestoreStatus(String profileName, OperationId operationId);

    GetArtifactsResult getArtifacts(String profileName, String label, OperationId operationId);

    /**
     * Sets the sender address, mail host and port for a repository named by its name and user.
     */
    SnapManagerResult createOrUpdateNotificationConfiguration(String repoName, String repoUser, String fromEmailAddress,
            String mailHost, int port, boolean authentication, String username, String password);

    SnapManagerResult createOrUpdateSummaryNotification(String repoName, String repoUser, boolean isActive, String emailAddress,
            String subjectPattern, ScheduleTime scheduleTime, String[] profiles, String notificationHost);

    SplitEstimateResult cloneSplitEstimate(String profileName, String cloneLabel, OperationId cloneId);

    /**
     * After the clone and split identity come the parameters of profileCreate in the same order,
     * with comment renamed profileComment.
     */
    SplitStartResult startCloneSplit(String cloneProfileName, String cloneLabel, OperationId cloneId, String splitLabel,
            String splitComment, String newProfileName, String password, DatabaseConnectionInfo targetDbInfo, String osAccount,
            String osGroup, RMANConnectionInfo rmanInfo, String profileComment, RetentionInfo retentionInfo,
            String snapnamePattern, DatasetInfo datasetInfo, ArchivelogSettingsInfo archivelogSettingsInfo,
            ProfileNotificationInfo notificationInfo, HistoryInfo historyInfoArray[]);

    CloneSplitStopResult stopCloneSplit(String profileName, String splitLabel, OperationId splitId);

    SplitStatusResult getSplitOperationStatus(String profileName, String splitLabel, OperationId splitId);

    /**
     * Returns the CloneSplitResult with progress, status, stage and log, while
     * getSplitOperationStatus answers with a separate SplitStatusResult.
     */
    CloneSplitResult getSplitResult(String profileName, String splitLabel, OperationId splitId);

    SnapManagerResult profileDestroy(String profileName);

    SnapManagerResult removeSplit(String profileName, String splitLabel, OperationId splitId);

    /**
     * Takes the clone and the split both as labels and ids, plus the id of the profile creation.
     */
    SnapManagerResult profileChaining(String newProfileName, String cloneProfileName, String cloneLabel, OperationId cloneId,
            String splitLabel, OperationId splitId, OperationId profileCreateId);

    /**
     * Overloads profileChaining, but a SOAP port needs distinct operation names, and by default
     * JAX-WS names the operation and its wrapper beans after the Java method, so both overloads
     * would clash; these annotations give this one its own operation name and wrapper classes, and
     * renaming them changes the wire contract.
     */
    @WebMethod(operationName = "profileChainingWithDetach")
    @RequestWrapper(className = "com.soltevo.dlm.api.soap.jaxws.ProfileChainingWithDetach")
    @ResponseWrapper(className = "com.soltevo.dlm.api.soap.jaxws.ProfileChainingWithDetachResponse")
    SnapManagerResult profileChaining(String newProfileName, String cloneProfileName, OperationId detachId,
            OperationId profileCreateId);

    /**
     * Takes the same ArchivelogPruneInfo as backup, plus the id of a last backup and a force flag.
     */
    SnapManagerResult archivelogPrune(String profileName, ArchivelogPruneInfo pruneArchivelogsInfo, OperationId lastBackupId,
            boolean isForced);

    SnapManagerResult archivelogConsolidatation(String profileName, OperationId lastBackupId, boolean isForced);

    SnapManagerResult renameStorage(String profileName, String oldStorageName, String newStorageName);

    /**
     * Pages like the other listings: pass each reply back to storageControllerListNext and finally
     * to storageControllerListEnd.
     */
    StorageControllerListResult storageControllerListStart(String profileName, int maxElementsToReturn);

    StorageControllerListResult storageControllerListNext(StorageControllerListResult listResult);

    SnapManagerResult storageControllerListEnd(StorageControllerListResult listResult);

    /**
     * Takes a file path and returns that file's text in a PluginContentResult.
     */
    PluginContentResult getPluginContent(String filePath);
}

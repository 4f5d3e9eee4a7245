/*
 * Builds database-management operations for one remote client over Java RMI. Each instance is
 * exported as a remote object, and its constructor resolves the client's operating-system user,
 * registers it as a Spring singleton and loads a private application context from
 * operation-context.xml. Each create method builds a new operation from its arguments and returns
 * it wrapped in a RemoteOperationImpl along with this factory. createRemoteOperation does the same
 * generically, finding the constructor by reflection. destroyAfterDelay closes the context and
 * then runs the callback from setDestroyRunnable, so that callback must be set first.
 */
package com.soltevo.dlm.server;

import com.soltevo.common.logging.NALogger;
import com.soltevo.common.platform.OperatingSystem;
import com.soltevo.common.platform.User;
import com.soltevo.common.remote.RemoteObjectFactoryAware;
import com.soltevo.common.util.Wrapper;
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
import com.soltevo.dlm.api.soap.common.EffectiveUser;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.OperationStatusResult;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerClientDescriptor;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.Operation;
import com.soltevo.dlm.process.operation.ArchivelogConsolidateOperation;
import com.soltevo.dlm.process.operation.ArchivelogPruneOperation;
import com.soltevo.dlm.process.operation.ArchivelogStructureQueryOperation;
import com.soltevo.dlm.process.operation.BackintInquireOperation;
import com.soltevo.dlm.process.operation.BackupDeleteOperation;
import com.soltevo.dlm.process.operation.BackupFreeOperation;
import com.soltevo.dlm.process.operation.BackupListOperation;
import com.soltevo.dlm.process.operation.BackupLocationListOperation;
import com.soltevo.dlm.process.operation.BackupOperation;
import com.soltevo.dlm.process.operation.BackupRefreshOperation;
import com.soltevo.dlm.process.operation.BackupShowOperation;
import com.soltevo.dlm.process.operation.BackupUpdateOperation;
import com.soltevo.dlm.process.operation.CalculateRecoveryStatusOperation;
import com.soltevo.dlm.process.operation.CheckOperation;
import com.soltevo.dlm.process.operation.CloneDetachOperation;
import com.soltevo.dlm.process.operation.CloneListOperation;
import com.soltevo.dlm.process.operation.CloneOperation;
import com.soltevo.dlm.process.operation.CloneShowOperation;
import com.soltevo.dlm.process.operation.CloneSplitEstimateOperation;
import com.soltevo.dlm.process.operation.CloneSplitOperation;
import com.soltevo.dlm.process.operation.CloneSplitStatusOperation;
import com.soltevo.dlm.process.operation.CloneTemplateOperation;
import com.soltevo.dlm.process.operation.CloneUpdateOperation;
import com.soltevo.dlm.process.operation.DatabaseStructureQueryOperation;
import com.soltevo.dlm.process.operation.DumpOperation;
import com.soltevo.dlm.process.operation.GetArtifactsOperation;
import com.soltevo.dlm.process.operation.HistoryListOperation;
import com.soltevo.dlm.process.operation.HistoryOperationShowOperation;
import com.soltevo.dlm.process.operation.HistoryPurgeOperation;
import com.soltevo.dlm.process.operation.HistoryRemoveOperation;
import com.soltevo.dlm.process.operation.HistorySetOperation;
import com.soltevo.dlm.process.operation.HistoryShowOperation;
import com.soltevo.dlm.process.operation.ManageMountOperation;
import com.soltevo.dlm.process.operation.ManageRemoveCloneOperation;
import com.soltevo.dlm.process.operation.ManageUnmountOperation;
import com.soltevo.dlm.process.operation.NotificationSettingsOperation;
import com.soltevo.dlm.process.operation.OperationHistoryDeleteOperation;
import com.soltevo.dlm.process.operation.OperationListOperation;
import com.soltevo.dlm.process.operation.OperationShowOperation;
import com.soltevo.dlm.process.operation.PluginStructureCheckOperation;
import com.soltevo.dlm.process.operation.ProfileChainingOperation;
import com.soltevo.dlm.process.operation.ProfileCreateOperation;
import com.soltevo.dlm.process.operation.ProfileDeleteOperation;
import com.soltevo.dlm.process.operation.ProfileDestroyOperation;
import com.soltevo.dlm.process.operation.ProfileMapOperation;
import com.soltevo.dlm.process.operation.ProfileRefreshOperation;
import com.soltevo.dlm.process.operation.ProfileShowOperation;
import com.soltevo.dlm.process.operation.ProfileUpdateOperation;
import com.soltevo.dlm.process.operation.RemoveSplitOperation;
import com.soltevo.dlm.process.operation.RestoreOperation;
import com.soltevo.dlm.process.operation.RestorePreviewOperation;
import com.soltevo.dlm.process.operation.ScheduleChangeStateOperation;
import com.soltevo.dlm.process.operation.ScheduleCreateOperation;
import com.soltevo.dlm.process.operation.ScheduleDeleteOperation;
import com.soltevo.dlm.process.operation.ScheduleUpdateOperation;
import com.soltevo.dlm.process.operation.SplitOperationStatusOperation;
import com.soltevo.dlm.process.operation.SplitPollerOperation;
import com.soltevo.dlm.process.operation.SplitResultOperation;
import com.soltevo.dlm.process.operation.StopCloneSplitOperation;
import com.soltevo.dlm.process.operation.StorageControllerListOperation;
import com.soltevo.dlm.process.operation.StorageControllerRenameOperation;
import com.soltevo.dlm.process.operation.SummaryNotificationOperation;
import com.soltevo.dlm.process.operation.UpdateAutoGenProfileOperation;
import com.soltevo.dlm.process.operation.VerifyOperation;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.ui.facade.SmVolumeRestoreMode;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.GlobalContext;
import com.soltevo.dlm.utilities.MsgKey;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.time.StopWatch;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Concrete class implementing RemoteOperationFactory. By instantiating an instance of this class
 * each client will have its separate set of spring beans. This provides an isolation between
 * various clients.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"SnVI", "Se"})
public class RemoteOperationFactoryImpl extends UnicastRemoteObject
        implements RemoteOperationFactory, Unreferenced, RemoteObjectFactoryAware {

    // Loaded once when the class is loaded and shared by every factory instance. The constructor
    // reads the log directory and the rolling-log limit from it.
    private static final ConfigManager CONFIG_MANAGER = ConfigManager.getConfigManager();

    // Static, yet assigned in every constructor call. All instances, and all code that reads it,
    // share whichever logger the most recent construction obtained.
    private static NALogger logger;
    // Stays null until setDestroyRunnable is called. destroyAfterDelay calls run() on it without a
    // null check, so it must be set before the factory is destroyed or a NullPointerException
    // follows.
    private Runnable destroyRunnable;
    // One context per factory instance; this is what keeps each client's Spring beans separate.
    // Marked transient, so it is skipped if the remote object is serialized. It is created in the
    // constructor and closed only by destroyAfterDelay.
    private transient GenericApplicationContext operationContext;


    /**
     * Instantiates a new remote operation factory impl.
     *
     * @param effectiveUserHostCredential the effective user host credential
     * @throws java.rmi.RemoteException the remote exception
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST")
    public RemoteOperationFactoryImpl(EffectiveUser effectiveUserHostCredential)
            throws RemoteException {
        // By the time this runs, the implicit UnicastRemoteObject superclass constructor has
        // already exported this object for RMI. That export is where the declared RemoteException
        // can come from. The logger takes the configured server log directory and the maximum
        // number of rolling factory logs, and replaces the shared static logger.
        logger =
                OperationFactoryLogger.getInstance(
                        CONFIG_MANAGER.getConfigAsFile(ConfigManager.ConfigEnum.SERVER_LOG_DIR),
                        CONFIG_MANAGER.getConfigAsInt(
                                ConfigManager.ConfigEnum.MAX_ROLLING_OP_FACTORY_LOGS));

        // Marks the global client descriptor as an OPERATION client before anything else runs.
        // This happens before the system information below is logged.
        GlobalContext.setClientDescriptor(SnapManagerClientDescriptor.SnapManagerClientType.OPERATION);
        Utils.logSystemInformation();

        // Resolves the platform-specific operating system object. It is used both to look up the
        // user and to report the process id below.
        final OperatingSystem operatingSystem = OperatingSystem.createInstance();
        // Only the username is taken from the incoming credential. The full User object is looked
        // up locally from that name.
        final User effectiveUser =
                operatingSystem.getUserFromUsername(effectiveUserHostCredential.getUsername());

        // Records the process id, which ties log lines to this operation process.
        logger.info(MsgKey.PROCESS_COMMON_OPERATION_PID, operatingSystem.getPID());

        // Set up spring.
        logger.internal("SPRING: Begin initialization...");
        // Times only the Spring set-up, from context creation through refresh.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // A brand-new context per factory rather than a shared one, so no bean instance is visible
        // to another client's factory.
        operationContext = new GenericApplicationContext();
        // The user is wrapped before it is handed to Spring and registered under the fixed bean
        // name "effectiveUserWrapper".
        Wrapper<User> effectiveUserWrapper = new Wrapper<User>(effectiveUser);
        // Registered as a ready-made singleton before the XML is read and before refresh. Any bean
        // definition loaded below that refers to "effectiveUserWrapper" can then be wired to this
        // client's user when the context starts. Registering it after refresh would be too late
        // for beans that are created eagerly during refresh.
        operationContext.getBeanFactory().registerSingleton(
                "effectiveUserWrapper",
                effectiveUserWrapper);
        // The reader adds bean definitions straight into this factory's context, so the XML beans
        // live alongside the singleton registered above.
        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(operationContext);
        // Loaded from the classpath, so the same definitions file serves every factory. Only the
        // registered user differs between instances.
        xmlReader.loadBeanDefinitions("classpath:operation-context.xml");
        // Instantiates the context's eager singletons. A GenericApplicationContext accepts a
        // single refresh, so this must run exactly once, after all definitions and the user
        // singleton are in place.
        operationContext.refresh();
        stopWatch.stop();
        // StopWatch.toString reports the elapsed time of the start–stop interval above.
        logger.internal("SPRING: End initialization: %s", stopWatch.toString());
    }

    // Each create method follows the same pattern. It constructs a new operation and passes every
    // argument through positionally, untouched. It then wraps the operation in a
    // RemoteOperationImpl with this factory, so every call yields a separate object and nothing is
    // cached.
    public RemoteOperation<SnapManagerResult> createProfileCreateOperation(
            SnapManagerSession snapManagerSession,
            String profileName, String password, DatabaseConnectionInfo targetDbInfo,
            String osAccount, String osGroup, RMANConnectionInfo rmanInfo,
            String comment, Collection<RetentionPolicyInfo> retentionPolicyInfos,
            String snapnamePattern,
            DatasetInfo datasetInfo, ArchivelogSettingsInfo archivelogSettingsInfo,
            ProfileNotificationInfo profileNotificationInfo,
            Set<HistoryInfo> historyInfo)
            throws RemoteException {
        // Arguments go to ProfileCreateOperation in the same order as this method's parameters.
        // Several adjacent parameters are Strings, such as osAccount and osGroup, so a swapped
        // order still compiles. Keep the two lists aligned when either signature changes.
        return new RemoteOperationImpl<SnapManagerResult>(
                new ProfileCreateOperation(snapManagerSession,
                        profileName, password, targetDbInfo, osAccount, osGroup,
                        rmanInfo, comment,
                        retentionPolicyInfos, snapnamePattern, datasetInfo,
                        archivelogSettingsInfo, profileNotificationInfo,
                        historyInfo),
                this);
    }

    // Takes the same data as createProfileCreateOperation plus removeRman and removeDataset. It
    // returns the narrower RemoteOperation type rather than Operable.
    public RemoteOperation<SnapManagerResult> createProfileUpdateOperation(SnapManagerSession snapManagerSession,
                                                                           String profileName, String password,
                                                                           DatabaseConnectionInfo targetDbInfo,
                                                                           String osAccount, String osGroup, RMANConnectionInfo rmanInfo,
                                                                           String comment, Collection<RetentionPolicyInfo> retentionPolicyInfos,
                                                                           String snapnamePattern,
                                                                           DatasetInfo datasetInfo, ArchivelogSettingsInfo archivelogRetentionInfo,
                                                                           boolean removeRman, boolean removeDataset,
                                                                           ProfileNotificationInfo profileNotificationInfo, Set<HistoryInfo> historyInfo)
            throws RemoteException {
        // The parameter named archivelogRetentionInfo is forwarded in the ArchivelogSettingsInfo
        // position, which is the same slot the create variant fills with archivelogSettingsInfo.
        return new RemoteOperationImpl<SnapManagerResult>(
                new ProfileUpdateOperation(
                        snapManagerSession, profileName, password, targetDbInfo, osAccount, osGroup,
                        rmanInfo,
                        comment, retentionPolicyInfos, snapnamePattern,
                        datasetInfo, archivelogRetentionInfo, removeRman,
                        removeDataset, profileNotificationInfo, historyInfo),
                this);
    }

    // Full-argument backup factory. The protection flags are boxed Booleans, so null can be passed
    // through, while the remaining flags are primitives. The parameter spelled
    // excludeBAckupDestinations is forwarded as given.
    public Operable<SnapManagerResult> createBackupOperation(SnapManagerSession snapManagerSession, String profileName,
            DatabaseOperationMode backupMode, FullBackupInfo fullBackupInfo, DataBackupInfo dataBackupInfo,
            boolean isArchivelogsBackup, String label, String comments, RetentionClass retentionClass,
           	Boolean protect, Boolean protectnow, Set<String> includeBackupDestinations, Set<String> excludeBAckupDestinations,
           	boolean shouldVerify, boolean isForced, String taskSpecXml, boolean disablehotBackup, boolean forClone)
            throws RemoteException {
        // Eighteen positional arguments, many of them booleans or Strings next to each other. A
        // reordering mistake between this call and the BackupOperation constructor compiles
        // silently, so changes to either signature must be matched here.
        return new RemoteOperationImpl<SnapManagerResult>(
                new BackupOperation(
                        snapManagerSession, profileName, backupMode, fullBackupInfo, dataBackupInfo,
                        isArchivelogsBackup, label,
                        comments, retentionClass, protect, protectnow,
                        includeBackupDestinations, excludeBAckupDestinations, shouldVerify, isForced,taskSpecXml,disablehotBackup, forClone),
                this);
    }

    // Similar to createBackupOperation, but with a different type for each setting. Destinations
    // are String arrays rather than sets, retentionClass is a String rather than a RetentionClass,
    // and the protection flags are primitive booleans with an added isNoProtect. It also takes an
    // archivelog prune setting, a schedule definition and isForced.
    public Operable<ScheduleResult> createScheduleCreateOperation(SnapManagerSession snapManagerSession, String profileName,
            DatabaseOperationMode backupMode, FullBackupInfo fullBackupInfo, DataBackupInfo dataBackupInfo,
            boolean isArchivelogsBackup, String comment, String retentionClass,
           	boolean isProtect, boolean isProtectNow, boolean isNoProtect, String[] includeBackupDestinations, String[] excludeBackupDestinations,
           	boolean isVerify,ArchivelogPruneInfo archivelogPruneInfo, String taskSpecXml, ScheduleCreateInfo schedule, boolean isForced, boolean disablehotBackup)
            throws RemoteException {
        // Result type is ScheduleResult rather than SnapManagerResult. The arguments are forwarded
        // in parameter order, with isForced and disablehotBackup placed after the schedule.
        return new RemoteOperationImpl<ScheduleResult>(
                new ScheduleCreateOperation(
                        snapManagerSession, profileName, backupMode, fullBackupInfo, dataBackupInfo,
                        isArchivelogsBackup, comment,
                        retentionClass, isProtect, isProtectNow, isNoProtect,
                        includeBackupDestinations, excludeBackupDestinations, isVerify, archivelogPruneInfo, taskSpecXml, schedule,isForced, disablehotBackup),
                this);
    }

    // Overload that names only a schedule. It uses BackupOperation's three-argument constructor
    // instead of passing the individual backup settings.
    public Operable<SnapManagerResult> createBackupOperation(SnapManagerSession snapManagerSession, String profileName, String scheduleName)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new BackupOperation(snapManagerSession, profileName, scheduleName), this);
    }

    // Updates a backup identified by label and/or OperationId. Both identifiers are forwarded
    // together, and this method applies no precedence between them.
    public RemoteOperation<SnapManagerResult> createBackupUpdateOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, OperationId backupId,
            RetentionClass retentionClass, String scope, String comment)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new BackupUpdateOperation(snapManagerSession, profileName,
                        backupLabel, backupId,
                        retentionClass, scope, comment),
                this);
    }

    // The isForced flag is forwarded unchanged to ProfileDeleteOperation.
    public Operable<SnapManagerResult> createProfileDeleteOperation(SnapManagerSession snapManagerSession,
            String profileName, boolean isForced)
            throws RemoteException {

        return new RemoteOperationImpl<SnapManagerResult>(
                new ProfileDeleteOperation(snapManagerSession, profileName, isForced), this);
    }

    // Read-only lookup whose result is a ProfileInfo rather than a SnapManagerResult.
    public Operable<ProfileInfo> createProfileShowOperation(SnapManagerSession snapManagerSession, String profileName)
            throws RemoteException {
        return new RemoteOperationImpl<ProfileInfo>(
                new ProfileShowOperation(snapManagerSession, profileName), this);
    }

    // Same shape as the show operation, but it yields a ProfileMapInfo.
    public Operable<ProfileMapInfo> createProfileMapOperation(SnapManagerSession snapManagerSession, String profileName)
            throws RemoteException {
        return new RemoteOperationImpl<ProfileMapInfo>(
                new ProfileMapOperation(snapManagerSession, profileName), this);
    }

    // Accepts a collection of profile names, so a single operation covers several profiles.
    public Operable<SnapManagerResult> createProfileRefreshOperation(SnapManagerSession snapManagerSession,
            Collection<String> profileNames) throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ProfileRefreshOperation(snapManagerSession, profileNames), this);
    }

    // Both the label and the OperationId of the backup are forwarded as given. The restore scope
    // is described by the file set, the tablespace set, the control-file flag and the optional
    // restore specification XML.
    public Operable<SmRestoreResult> createRestoreOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, OperationId backupId,
            Set<String> restoreFileSet, Set<String> restoreTablespaceSet, boolean isControlfiles,
            RecoveryType recoveryType,
            boolean isComplete, String restoreSpecXml, boolean isForced,
            RestoreFromSecondaryInfo restoreFromSecondaryInfo,
            SmVolumeRestoreMode smVolumeRestoreMode, String taskSpecXml)
            throws RemoteException {

        // Fourteen arguments in parameter order. restoreSpecXml and taskSpecXml are both Strings,
        // so their positions must not be swapped.
        return new RemoteOperationImpl<SmRestoreResult>(
                new RestoreOperation(
                        snapManagerSession, profileName, backupLabel, backupId, restoreFileSet,
                        restoreTablespaceSet,
                        isControlfiles, recoveryType, isComplete, restoreSpecXml, isForced, restoreFromSecondaryInfo,
                        smVolumeRestoreMode, taskSpecXml),
                this);
    }

    // Has exactly the same parameter list as createRestoreOperation and forwards it in the same
    // order. Only the operation class differs, so changes to one of these two methods normally
    // belong in the other as well.
    public Operable<SmRestoreResult> createRestorePreviewOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, OperationId backupId,
            Set<String> restoreFileSet, Set<String> restoreTablespaceSet, boolean isControlfiles,
            RecoveryType recoveryType,
            boolean isComplete, String restoreSpecXml, boolean isForced,
            RestoreFromSecondaryInfo restoreFromSecondaryInfo,
            SmVolumeRestoreMode smVolumeRestoreMode, String taskSpecXml)
            throws RemoteException {

        return new RemoteOperationImpl<SmRestoreResult>(
                new RestorePreviewOperation(
                        snapManagerSession, profileName, backupLabel, backupId, restoreFileSet,
                        restoreTablespaceSet,
                        isControlfiles, recoveryType, isComplete, restoreSpecXml, isForced, restoreFromSecondaryInfo,
                        smVolumeRestoreMode, taskSpecXml),
                this);
    }

    // The clone target is described by newSid, hostName and cloneLabel. isFromSecondary and copyId
    // select the backup copy, and recoverFromLocations is passed as an array.
    public Operable<SnapManagerResult> createCloneOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, OperationId backupId, String newSid,
            String hostName, String cloneLabel, String comment, String cloneSpecXml,
            String spaceReserve, boolean isFromSecondary, String copyId,
            String[] recoverFromLocations, String taskSpecXml)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new CloneOperation(
                        snapManagerSession, profileName, backupLabel, backupId,
                        newSid, hostName, cloneLabel, comment,
                        cloneSpecXml, spaceReserve, isFromSecondary, copyId,
                        recoverFromLocations, taskSpecXml),
                this);
    }

    // Returns RemoteOperation rather than Operable. The clone is identified by label and/or
    // OperationId, and only the comment is forwarded as data to change.
    public RemoteOperation<SnapManagerResult> createCloneUpdateOperation(SnapManagerSession snapManagerSession,
            String profileName, String cloneLabel, OperationId cloneId, String comment)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new CloneUpdateOperation(snapManagerSession, profileName, cloneLabel, cloneId, comment), this);
    }

    // Result type is CloneTemplateResult. The backup is identified by label and/or OperationId.
    public Operable<CloneTemplateResult> createCloneTemplateOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, OperationId backupId)
            throws RemoteException {
        return new RemoteOperationImpl<CloneTemplateResult>(
                new CloneTemplateOperation(snapManagerSession, profileName, backupLabel, backupId), this);
    }

    // Forwards the clone label and id unchanged to CloneDetachOperation.
    public Operable<SnapManagerResult> createCloneDetachOperation(SnapManagerSession snapManagerSession,
            String profileName, String cloneLabel, OperationId cloneId)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new CloneDetachOperation(snapManagerSession, profileName, cloneLabel, cloneId),
                this);
    }

    // Parameter order here places scope before backupId. The call forwards them in that same
    // order, which must match ManageMountOperation's constructor.
    public Operable<SnapManagerResult> createManageMountOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, String scope,
            OperationId backupId, String hostName, boolean isFromSecondary, String copyId)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ManageMountOperation(snapManagerSession, profileName,
                        backupLabel, scope, backupId, hostName, isFromSecondary, copyId),
                this);
    }

    // Like the mount factory, but adds isForce and has no host or copy selection.
    public Operable<SnapManagerResult> createManageUnmountOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, String scope, OperationId backupId,
            boolean isForce)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ManageUnmountOperation(snapManagerSession, profileName,
                        backupLabel, scope, backupId, isForce),
                this);
    }

    // Although named for removing a backup, this builds a BackupDeleteOperation. isAll and isForce
    // are forwarded after scope.
    public Operable<SnapManagerResult> createManageRemoveBackupOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, OperationId backupId, String scope,
            boolean isAll, boolean isForce)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new BackupDeleteOperation(snapManagerSession, profileName,
                        backupLabel, backupId, scope, isAll, isForce),
                this);
    }

    // Same parameters as the remove variant, but builds a BackupFreeOperation.
    public Operable<SnapManagerResult> createManageFreeBackupOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, OperationId backupId, String scope,
            boolean isAll, boolean isForce)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new BackupFreeOperation(snapManagerSession, profileName,
                        backupLabel, backupId, scope, isAll, isForce),
                this);
    }

    // The cloneIdsBeingSplit set comes from the caller and is handed to the operation as the same
    // object reference, ahead of the profile name.
    public Operable<SnapManagerResult> createManageRemoveCloneOperation(
            SnapManagerSession snapManagerSession,
            HashSet<String> cloneIdsBeingSplit, String profileName, String cloneLabel,
            OperationId cloneId, boolean isForce)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ManageRemoveCloneOperation(snapManagerSession, cloneIdsBeingSplit, profileName,
                        cloneLabel, cloneId, isForce),
                this);
    }

    // Forwards the backup label, the id and the force flag to VerifyOperation.
    public Operable<SnapManagerResult> createVerifyOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupLabel, OperationId backupId, boolean isForced)
                throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new VerifyOperation(
                        snapManagerSession, profileName, backupLabel, backupId, isForced),
                this);
    }

    // Result type is DumpResult. The target operation is given by label and/or OperationId.
    public Operable<DumpResult> createDumpOperation(SnapManagerSession snapManagerSession, String profileName,
                                                    String operationLabel, OperationId operationId)
            throws RemoteException {
        return new RemoteOperationImpl<DumpResult>(
                new DumpOperation(
                        snapManagerSession, profileName, operationLabel, operationId),
                this);
    }

    // Takes only the session and the profile name.
    public Operable<SnapManagerResult> createCheckOperation(SnapManagerSession snapManagerSession, String profileName)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new CheckOperation(snapManagerSession, profileName), this);
    }

    // maxElementsToReturn is forwarded as an int without any range check here, and isVerbose comes
    // last.
    public Operable<BackupListResult> createBackupListOperation(SnapManagerSession snapManagerSession,
            String profileName, int maxElementsToReturn, String scope, boolean isVerbose)
            throws RemoteException {
        return new RemoteOperationImpl<BackupListResult>(
                new BackupListOperation(snapManagerSession, profileName, maxElementsToReturn,
                        scope, isVerbose),
                this);
    }

    // Result type is BackupInfo, for a single backup chosen by label and/or id within the given
    // scope.
    public Operable<BackupInfo> createBackupShowOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupOperationLabel, OperationId backupOperationId,
            String scope)
            throws RemoteException {
        return new RemoteOperationImpl<BackupInfo>(
                new BackupShowOperation(snapManagerSession, profileName,
                        backupOperationLabel, backupOperationId, scope),
                this);
    }

    // Accepts several backup ids for one profile in a single operation.
    public Operable<SnapManagerResult> createBackupRefreshOperation(SnapManagerSession snapManagerSession,
            String profileName, Collection<OperationId> backupIds)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new BackupRefreshOperation(snapManagerSession, profileName, backupIds),
                this);
    }

    // Result type is BackupLocationListResult, for the backup given by label and/or id.
    public Operable<BackupLocationListResult> createBackupLocationListOperation(SnapManagerSession snapManagerSession,
            String profileName, String backupOperationLabel, OperationId backupOperationId)
            throws RemoteException {
        return new RemoteOperationImpl<BackupLocationListResult>(
                new BackupLocationListOperation(
                        snapManagerSession, profileName, backupOperationLabel, backupOperationId),
                this);
    }

    // Returns at most maxElementsToReturn clones. No limit is applied in this method itself.
    public Operable<CloneListResult> createCloneListOperation(SnapManagerSession snapManagerSession,
            String profileName, int maxElementsToReturn)
            throws RemoteException {
        return new RemoteOperationImpl<CloneListResult>(
                new CloneListOperation(snapManagerSession, profileName, maxElementsToReturn),
                this);
    }

    // Result type is CloneInfo, for the clone given by label and/or id.
    public Operable<CloneInfo> createCloneShowOperation(SnapManagerSession snapManagerSession, String profileName,
            String cloneOperationLabel, OperationId cloneOperationId)
            throws RemoteException {
        return new RemoteOperationImpl<CloneInfo>(
                new CloneShowOperation(
                        snapManagerSession, profileName, cloneOperationLabel, cloneOperationId),
                this);

    }

    // Takes only the session and the profile name, and yields a DatabaseStructureQueryResult.
    public Operable<DatabaseStructureQueryResult> createDatabaseStructureQueryOperation(
            SnapManagerSession snapManagerSession,
            String profileName)
            throws RemoteException {
        return new RemoteOperationImpl<DatabaseStructureQueryResult>(
                new DatabaseStructureQueryOperation(snapManagerSession, profileName),
                this);

    }

    // Like the database structure query, but for archive logs, and it adds isForce.
    public Operable<ArchivelogStructureQueryResult> createArchivelogStructureQueryOperation(
            SnapManagerSession snapManagerSession,
            String profileName, boolean isForce)
            throws RemoteException {
        return new RemoteOperationImpl<ArchivelogStructureQueryResult>(
                new ArchivelogStructureQueryOperation(snapManagerSession, profileName, isForce),
                this);

    }

    // Shows one recorded operation, chosen by its label and/or OperationId.
    public Operable<OperationShowResult> createOperationShowOperation(SnapManagerSession snapManagerSession,
            String profileName, String opLabel, OperationId opId) throws RemoteException {
        return new RemoteOperationImpl<OperationShowResult>(
                new OperationShowOperation(snapManagerSession, profileName, opLabel, opId), this);
    }

    // Lists operations for a profile, capped by maxElementsToReturn.
    public Operable<OperationListResult> createOperationListOperation(SnapManagerSession snapManagerSession,
            String profileName, int maxElementsToReturn) throws RemoteException {
        return new RemoteOperationImpl<OperationListResult>(
                new OperationListOperation(snapManagerSession, profileName, maxElementsToReturn),
                this);
    }

    // The second argument is a user name string, not a profile name.
    public Operable<PluginCheckResult> createPluginStructureCheckOperation(SnapManagerSession snapManagerSession,
            String user) throws RemoteException {
        return new RemoteOperationImpl<PluginCheckResult>(
                new PluginStructureCheckOperation(snapManagerSession, user), this);
    }


    // A schedule is identified by its profile name plus its schedule name.
    public Operable<SnapManagerResult> createScheduleDeleteOperation(SnapManagerSession snapManagerSession,
            String profileName, String scheduleName) throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ScheduleDeleteOperation(snapManagerSession, profileName, scheduleName), this);
    }

    // newState is a free-form String forwarded without validation here.
    public Operable<SnapManagerResult> createScheduleChangeStateOperation(SnapManagerSession snapManagerSession,
            String profileName, String scheduleName, String newState)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ScheduleChangeStateOperation(
                        snapManagerSession, profileName, scheduleName, newState),
                this);
    }

    // Replaces the schedule definition for the named schedule and returns a ScheduleResult, like
    // the schedule create path.
    public Operable<ScheduleResult> createScheduleUpdateOperation(SnapManagerSession snapManagerSession,
            String profileName, String scheduleName, ScheduleCreateInfo schedule)
            throws RemoteException {
        return new RemoteOperationImpl<ScheduleResult>(
                new ScheduleUpdateOperation(snapManagerSession, profileName, scheduleName, schedule), this);
    }

    // Result type is GetArtifactsResult, for the operation given by label and/or id.
    public Operable<GetArtifactsResult> createGetArtifactsOperation(SnapManagerSession snapManagerSession,
            String profileName, String label, OperationId operationId)
            throws RemoteException {
        return new RemoteOperationImpl<GetArtifactsResult>(
                new GetArtifactsOperation(
                        snapManagerSession, profileName, label, operationId),
                this);
    }

    // Passes the Backint-style request fields through in order: type, the unattended flag, the
    // input lines, the caller, backup and request strings, and the result-buffering limit.
    public Operable<InquireResult> createBackintInquireOperation(SnapManagerSession snapManagerSession,
            String profileName, String type, boolean isUnattended, String[] infileLines, String biCaller, String biBackup,
            String biRequest, int maxResultBuffering) throws RemoteException {
        return new RemoteOperationImpl<InquireResult>(
                new BackintInquireOperation(
                        snapManagerSession, profileName, type, isUnattended, infileLines, biCaller, biBackup, biRequest,
                        maxResultBuffering),
                this);
    }

    // Generic factory for operations without a dedicated method. It finds a declared constructor
    // of operationClass whose parameter types equal the runtime classes of constructorArgs, in
    // order. Matching uses exact classes, so a HashSet argument does not find a constructor
    // declared with Set, and an Integer does not find one declared with int. Either mismatch ends
    // in NoSuchMethodException, wrapped below. With no arguments, it looks up the no-argument
    // constructor.
    public <T extends SnapManagerResult> Operable<T> createRemoteOperation(
            Class<T> resultClass, 
            Class<? extends Operation<T>> operationClass,
            Object... constructorArgs) throws RemoteException {
        
        // Build a list of class objects for the constructor arguments. This will be used to 
        // obtain a constructor against which the operation can be built.
        Class classTypes[] = new Class[constructorArgs.length];
        // Set when any argument is null. The whole array is still walked first, so the error
        // message can show every class that is known.
        boolean nullArgumentEncountered = false;
        for (int i=0; i<classTypes.length; i++) {
            // getClass() cannot be called on null, so a null leaves its slot in classTypes null
            // and only raises the flag.
            if (constructorArgs[i] != null) {
                classTypes[i] = constructorArgs[i].getClass();
            } else {
                nullArgumentEncountered = true;
            }
        }
        // Unfortunately, we can't determine the narrowest class of an argument which has a null 
        // value, and can't easily search for _any_ constructor matching the number of non-null
        // arguments.  Thus, we have to throw an exception if we've encountered a null
        // argument which we have no class for.
        if (nullArgumentEncountered) {
            // Rejected before any reflection takes place. For example, arguments ("p", null) give
            // classTypes [String.class, null], and the message shows the operation class followed
            // by that array, with the null marking the unknown slot.
            throw new RemoteException(
                    String.format("Null argument encountered when constructing object of %s.  " +
                    "Known argument classes (null denotes unknown arguments) = %s",
                    operationClass, ArrayUtils.toString(classTypes)));
        }
        // getDeclaredConstructor also finds non-public constructors, but newInstance on one that
        // is not accessible fails with IllegalAccessException. The built operation is wrapped with
        // this factory, just as in the dedicated methods.
        try {
            // Try to find a constructor satisfying the contract
            return new RemoteOperationImpl<T>(
                    operationClass.getDeclaredConstructor(classTypes).newInstance(
                            constructorArgs), 
                    this);
        } catch (NoSuchMethodException e) {
            // No constructor has exactly the runtime argument types. Each checked reflection
            // failure is rethrown as a RemoteException that keeps the original as its cause.
            throw new RemoteException("Exception constructing operation class", e);
        } catch (InstantiationException e) {
            // Raised when operationClass is abstract and so cannot be instantiated.
            throw new RemoteException("Exception constructing operation class", e);
        } catch (IllegalAccessException e) {
            throw new RemoteException("Exception constructing operation class", e);
        } catch (InvocationTargetException e) {
            // The operation's own constructor threw. The actual failure is the cause of this
            // InvocationTargetException, which is now nested inside the RemoteException.
            throw new RemoteException("Exception constructing operation class", e);
        }
    }

    // Called by the RMI runtime when no remote references to this object remain. Nothing is
    // released here; the context is closed only in destroyAfterDelay.
    public void unreferenced() {
        // Currently this is a no-op;
    }
    
    // Stores the callback used by destroyAfterDelay. A later call replaces an earlier one, and
    // passing null leaves destroyAfterDelay to fail.
    public void setDestroyRunnable(final Runnable runnable) {
        destroyRunnable = runnable;
    }
    
    /**
     * Closes the application context for this factory and calls the destroy runnable.
     */
    void destroyAfterDelay() {
        // The context is closed before the callback runs, so by the time the callback executes,
        // this factory's beans have already been shut down.
        operationContext.close();
        // Throws NullPointerException if setDestroyRunnable was never called. The context is
        // already closed at that point.
        destroyRunnable.run();
    }

    /**
     * @return the operationContext
     */
    public GenericApplicationContext getOperationContext() {
        // Returns the live context, not a copy. After destroyAfterDelay it is a closed context.
        return operationContext;
    }

    // Takes notification mail settings: the repository name and user, the sender address, the SMTP
    // host and port, and whether mail authentication is used. The credentials are used only when
    // authentication applies. All of them are forwarded in order to NotificationSettingsOperation.
    public Operable<SnapManagerResult> createOrUpdateNotificationConfigurationOperation(
            SnapManagerSession snapManagerSession,
            String repoName, String repoUser, String fromEmailId, String smtpHost, int port,
            boolean mailAuthentication, String userName, String password)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new NotificationSettingsOperation(snapManagerSession, repoName, repoUser, fromEmailId, smtpHost, port,
                        mailAuthentication, userName, password),
                this);

    }

    // Forwards the summary-notification settings: the active flag, the recipient address, the
    // subject pattern, the schedule time, the profile names and the notification host.
    public Operable<SnapManagerResult> createOrUpdateSummaryNotification(
            SnapManagerSession snapManagerSession,
            String repoName, String username, boolean isActive, String emailAddress,
            String subjectPattern,
            ScheduleTime scheduleTime, String[] profiles, String notificationHost)
            throws RemoteException {

        return new RemoteOperationImpl<SnapManagerResult>(
                new SummaryNotificationOperation(snapManagerSession, repoName, username, isActive, emailAddress,
                        subjectPattern, scheduleTime, profiles, notificationHost),
                this);
    }

    // Result type is SplitStartResult. It passes the target database info and the shared
    // cloneIdsBeingSplit set ahead of the clone's identifiers. The split is labelled with
    // splitLabel and splitComment and may produce a profile named newProfileName.
    public Operable<SplitStartResult> createCloneSplitOperation(SnapManagerSession snapManagerSession,
            DatabaseConnectionInfo targetDbInfo, HashSet<String> cloneIdsBeingSplit,
            String cloneProfileName, String cloneLabel, OperationId cloneId,
            String splitLabel, String splitComment, String newProfileName)
            throws RemoteException {

        return new RemoteOperationImpl<SplitStartResult>(
                new CloneSplitOperation(snapManagerSession, targetDbInfo, cloneIdsBeingSplit, cloneProfileName,
                        cloneLabel, cloneId, splitLabel, splitComment, newProfileName),
                this);
    }

    // Stops a split chosen by label and/or id. It also forwards jobId and newProfileName.
    public Operable<CloneSplitStopResult> createStopCloneSplitOperation(SnapManagerSession snapManagerSession,
            String profileName,
            String splitLabel, OperationId splitId, String jobId, String newProfileName)
            throws RemoteException {
        return new RemoteOperationImpl<CloneSplitStopResult>(
                new StopCloneSplitOperation(
                        snapManagerSession, profileName, splitLabel, splitId, jobId, newProfileName),
                this);
    }

    // The only factory here that passes an OperationManager, given by the caller, into the
    // operation.
    public Operable<OperationStatusResult> createCloneSplitStatusOperation(SnapManagerSession snapManagerSession,
            String profileName,
            String splitLabel, OperationId splitId, OperationManager operationManager)
            throws RemoteException {
        return new RemoteOperationImpl<OperationStatusResult>(
                new CloneSplitStatusOperation(
                        snapManagerSession, profileName, splitLabel, splitId, operationManager),
                this);
    }

    // Like the split-start factory, takes the cloneIdsBeingSplit set, and yields a
    // SplitEstimateResult.
    public Operable<SplitEstimateResult> createCloneSplitEstimateOperation(SnapManagerSession snapManagerSession,
            String profileName,
            HashSet<String> cloneIdsBeingSplit, String cloneLabel, OperationId cloneId)
            throws RemoteException {
        return new RemoteOperationImpl<SplitEstimateResult>(
                new CloneSplitEstimateOperation(
                        snapManagerSession, profileName, cloneIdsBeingSplit, cloneLabel, cloneId),
                this);
    }

    // Identifies the split by label and/or OperationId under the given profile.
    public Operable<SnapManagerResult> createRemoveSplitOperation(SnapManagerSession snapManagerSession,
            String profileName,
            String splitLabel, OperationId splitId)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new RemoveSplitOperation(snapManagerSession, profileName, splitLabel, splitId), this);
    }

    // Forwards the clone profile, the job id, the split identifiers and the history id of the
    // originating clone-split operation.
    public Operable<SnapManagerResult> createSplitPollerOperation(SnapManagerSession snapManagerSession,
            String cloneProfileName, String jobId, String splitLabel,
            OperationId splitId, String cloneSplitOperationHistoryId)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new SplitPollerOperation(
                        snapManagerSession, cloneProfileName, jobId, splitLabel, splitId, cloneSplitOperationHistoryId),
                this);
    }

    // Result type is SplitStatusResult, distinct from the OperationStatusResult of
    // createCloneSplitStatusOperation.
    public Operable<SplitStatusResult> createSplitOperationStatusOperation(SnapManagerSession snapManagerSession,
            String profileName, String splitLabel, OperationId splitId)
            throws RemoteException {
        return new RemoteOperationImpl<SplitStatusResult>(
                new SplitOperationStatusOperation(snapManagerSession, profileName, splitLabel, splitId), this);
    }

    // The method is named for a clone-split result, and it builds a SplitResultOperation.
    public Operable<CloneSplitResult> createCloneSplitResultOperation(SnapManagerSession snapManagerSession,
            String profileName, String splitLabel, OperationId splitId)
            throws RemoteException {
        return new RemoteOperationImpl<CloneSplitResult>(
                new SplitResultOperation(snapManagerSession, profileName, splitLabel, splitId), this);
    }

    // Three OperationIds are forwarded: the clone's, the split's and profileCreateId, with the
    // related labels and both profile names.
    public Operable<SnapManagerResult> createProfileChainingOperation(SnapManagerSession snapManagerSession,
            String newProfileName,
            String cloneProfileName, String cloneLabel, OperationId cloneId, String splitLabel,
            OperationId splitId, OperationId profileCreateId)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ProfileChainingOperation(
                        snapManagerSession, newProfileName, cloneProfileName, cloneLabel, cloneId,
                        splitLabel, splitId, profileCreateId),
                this);
    }

    // Forwards the new and clone profile names with the detach and profile-create ids.
    public Operable<SnapManagerResult> createUpdateAutoGenProfileOperation(SnapManagerSession snapManagerSession,
            String newProfileName,
            String cloneProfileName, OperationId detachId, OperationId profileCreateId)
            throws RemoteException {
    	        return new RemoteOperationImpl<SnapManagerResult>(
    	        		new UpdateAutoGenProfileOperation(snapManagerSession, newProfileName, cloneProfileName, detachId, profileCreateId),
    	                this);
    }

    // Takes only the session and the profile name. Compare createProfileDeleteOperation, which
    // also takes a force flag.
    public Operable<SnapManagerResult> createProfileDestroyOperation(SnapManagerSession snapManagerSession,
            String profileName)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ProfileDestroyOperation(snapManagerSession, profileName), this);
    }

    // Targets either the listed profiles or all profiles, as selected by allProfiles, with
    // repository connection info. It applies the history retention settings to the named
    // operations.
    public Operable<SnapManagerResult> createHistorySetOperation(SnapManagerSession snapManagerSession,
            String[] profileNames, boolean allProfiles, RepositoryConnectionInfo repoInfo,
            String[] operationNames, HistoryRetentionInfo historyRetentionInfo)
            throws RemoteException {

        return new RemoteOperationImpl<SnapManagerResult>(
                new HistorySetOperation(
                        snapManagerSession, profileNames, allProfiles, repoInfo, operationNames,
                        historyRetentionInfo),
                this);
    }

    // Shows history settings for a single profile.
    public Operable<HistoryShowResult> createHistoryShowOperation(SnapManagerSession snapManagerSession,
            String profileName)
            throws RemoteException {
        return new RemoteOperationImpl<HistoryShowResult>(
                new HistoryShowOperation(snapManagerSession, profileName),
                this);
    }

    // Same selection parameters as the history set factory, but with no retention info.
    public Operable<SnapManagerResult> createHistoryRemoveOperation(SnapManagerSession snapManagerSession,
            String[] profileNames, boolean allProfiles,
            RepositoryConnectionInfo repoInfo, String[] operationNames)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new HistoryRemoveOperation(
                        snapManagerSession, profileNames, allProfiles, repoInfo, operationNames),
                this);
    }

    // Adds maxElementsToReturn as the last argument to the history selection parameters.
    public Operable<HistoryListResult> createHistoryListOperation(SnapManagerSession snapManagerSession,
            String[] profileNames, boolean allProfiles,
            RepositoryConnectionInfo repoInfo, String[] operationNames, int maxElementsToReturn)
            throws RemoteException {
        return new RemoteOperationImpl<HistoryListResult>(
                new HistoryListOperation(
                        snapManagerSession, profileNames, allProfiles, repoInfo, operationNames,
                        maxElementsToReturn),
                this);
    }

    // Shows history for one operation, yet its declared result type is HistoryListResult.
    public Operable<HistoryListResult> createHistoryOperationShowOperation(SnapManagerSession snapManagerSession,
            String profileName, String operationLabel,
            OperationId operationId)
            throws RemoteException {
        return new RemoteOperationImpl<HistoryListResult>(
                new HistoryOperationShowOperation(
                        snapManagerSession, profileName, operationLabel, operationId),
                this);
    }

    // Uses the same profile and repository selection as the other history factories, with a
    // HistoryOperationInfo describing what to purge.
    public Operable<SnapManagerResult> createPurgeHistoryOperation(SnapManagerSession snapManagerSession,
            String[] profileNames, boolean allProfiles, RepositoryConnectionInfo repoInfo,
            HistoryOperationInfo historyOperationInfo)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new HistoryPurgeOperation(
                        snapManagerSession, profileNames, allProfiles, repoInfo, historyOperationInfo),
                this);

    }

    // Builds the six-argument ArchivelogPruneOperation, putting a literal null in the third
    // position between profileName and lastBackupId.
    public Operable<SnapManagerResult> createArchivelogPruneOperation(SnapManagerSession snapManagerSession,
            String profileName,
            OperationId lastBackupId, ArchivelogPruneInfo archivelogPruneInfo, boolean isForced)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ArchivelogPruneOperation(
                        snapManagerSession, profileName, null, lastBackupId, archivelogPruneInfo, isForced),
                this);

    }

    // Explicit-argument consolidate variant, which takes the last backup id and a force flag.
    public Operable<SnapManagerResult> createArchivelogConsolidateOperation(SnapManagerSession snapManagerSession,
            String profileName,
            OperationId lastBackupId, boolean isForced)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ArchivelogConsolidateOperation(snapManagerSession, profileName, lastBackupId, isForced),
                this);

    }

    // Overload driven by a schedule name. It uses ArchivelogPruneOperation's three-argument
    // constructor.
    public Operable<SnapManagerResult> createArchivelogPruneOperation(SnapManagerSession snapManagerSession,
            String profileName, String scheduleName)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ArchivelogPruneOperation(snapManagerSession, profileName, scheduleName), this);
    }

    // Schedule-name overload of the consolidate factory. It mirrors the prune overload above.
    public Operable<SnapManagerResult> createArchivelogConsolidateOperation(SnapManagerSession snapManagerSession,
            String profileName, String scheduleName)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new ArchivelogConsolidateOperation(snapManagerSession, profileName, scheduleName), this);
    }

    // Accepts an array of OperationIds, so one operation can delete several history entries.
    public Operable<SnapManagerResult> createOperationHistoryDeleteOperation(SnapManagerSession snapManagerSession,
            String profileName, OperationId[] operationIds)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new OperationHistoryDeleteOperation(snapManagerSession, profileName, operationIds),
                this);
    }

    // Returns RemoteOperation rather than Operable. It forwards the old and new storage names in
    // that order, and both are Strings.
    public RemoteOperation<SnapManagerResult> createStorageRenameOperation(SnapManagerSession snapManagerSession,
            String profileName,
            String oldStorageName, String newStorageName)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new StorageControllerRenameOperation(snapManagerSession, profileName, oldStorageName, newStorageName),
                this);
    }

    // Returns at most maxElementsToReturn storage controllers for the profile. This method applies
    // no limit itself.
    public Operable<StorageControllerListResult> createStorageControllerListOperation(SnapManagerSession snapManagerSession,
            String profileName,
            int maxElementsToReturn)
            throws RemoteException {
        return new RemoteOperationImpl<StorageControllerListResult>(
                new StorageControllerListOperation(snapManagerSession, profileName, maxElementsToReturn),
                this);
    }

    // Takes only the session and the profile name, and returns a general SnapManagerResult.
    public Operable<SnapManagerResult> createCalculateRecoveryStatusOperation(SnapManagerSession snapManagerSession,
            String profileName)
            throws RemoteException {
        return new RemoteOperationImpl<SnapManagerResult>(
                new CalculateRecoveryStatusOperation(snapManagerSession, profileName),
                this);
    }
}

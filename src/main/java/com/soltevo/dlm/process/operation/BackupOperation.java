/*
 * Runs a snapshot backup in stages: validate settles the settings (from a schedule when named),
 * scope, label, retention class and the protection check; createOperationCycle creates the
 * repository cycle; doExecute resolves the backup mode against the database state, runs pre tasks,
 * snapshots data and logs, records files and snapshot groups, runs post tasks, verifies, commits
 * and prunes. backupData and backupLogs each return a snapshot group that finishBackup records on
 * a cycle; FULL merges both groups into one cycle, while DATA or PARTIAL with archived logs gets a
 * second, linked LOGS cycle. scope is set in validate, backupOpCycle in createOperationCycle and
 * databaseSession in doExecute, and later stages read them.
 */
package com.soltevo.dlm.process.operation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.platform.OperatingSystem;
import com.soltevo.dlm.api.soap.DataBackupInfo;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.ScheduledBackupCreateOperation;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.OpCycleOperation;
import com.soltevo.dlm.process.common.PartialScopeType;
import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;
import com.soltevo.dlm.repository.database.ArchivedLogFileContainer;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.processing.ArchivelogBackupOperationCycle;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseBackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.ProtectionState;
import com.soltevo.dlm.repository.profile.Dataset;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersionInfo;
import com.soltevo.oracle.common.OracleState;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;
import com.soltevo.snapfile.api.SnapFileService;
import com.soltevo.snapfile.api.SnapPointGroupArtifact;

/**
 * Backs up a profile's database by snapshots of the storage volumes that hold its files: the whole
 * database with its archived logs (FULL), its data files (DATA, or PARTIAL for the tablespaces or
 * files named), with the archived logs as a backup of their own taken along with them when asked
 * for, or the archived logs alone (LOGS). Online, the database is in backup mode while its data volumes are snapshotted (unless hot
 * backup mode is disabled), then the current log is archived; offline, the database is shut down
 * for the snapshot and brought back. The pre tasks run before, the post tasks after, then the
 * backup is verified when asked for, protected when asked for (now or by the protection
 * manager), and the profile's older backups are pruned by its retention policies.
 */
public class BackupOperation extends OpCycleOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(BackupOperation.class);

    /**
     * Starts AUTO when not given; doExecute replaces AUTO with ONLINE or OFFLINE from the database
     * state.
     */
    private DatabaseOperationMode backupMode;
    private FullBackupInfo fullBackupInfo;
    private DataBackupInfo dataBackupInfo;
    /**
     * Asks for archived logs: as the LOGS scope when no full or data info is given, or as a
     * separate linked backup for DATA and PARTIAL.
     */
    private boolean isArchivelogsBackup;
    private String label;
    private String comments;
    RetentionClass retentionClass;
    private Boolean protect;
    private Boolean protectNow;
    /**
     * A null or empty include set admits every destination; the exclude set then removes
     * destinations.
     */
    private Set<String> includeBackupDestinations;
    private Set<String> excludeBackupDestinations;
    private boolean shouldVerify;
    private boolean isForced;
    private String taskSpecXml;
    /**
     * With an online backup, true skips begin and end backup mode around the snapshot.
     */
    private boolean disablehotBackup;
    /**
     * True skips the retention prune after the backup.
     */
    private boolean forClone;
    private String scheduleName;

    /**
     * Derived in validate from the full and data backup infos.
     */
    private DatabaseOperationScope scope;
    private BackupOperationCycle backupOpCycle;
    private DatabaseSession databaseSession;

    @Autowired
    private SnapFileArtifactInspector snapFileArtifactInspector;

    @Autowired
    private OperatingSystem operatingSystem;

    @Autowired
    private BackupDatasetUtils backupDatasetUtils;

    @Autowired
    private ProfileDatasetUtils profileDatasetUtils;

    public BackupOperation(SnapManagerSession snapManagerSession, String profileName, DatabaseOperationMode backupMode,
            FullBackupInfo fullBackupInfo, DataBackupInfo dataBackupInfo, boolean isArchivelogsBackup, String label, String comments,
            RetentionClass retentionClass, Boolean protect, Boolean protectNow, Set<String> includeBackupDestinations,
            Set<String> excludeBackupDestinations, boolean shouldVerify, boolean isForced, String taskSpecXml, boolean disablehotBackup,
            boolean forClone) {
        super(snapManagerSession, profileName);
        this.backupMode = backupMode == null ? DatabaseOperationMode.AUTO : backupMode;
        this.fullBackupInfo = fullBackupInfo;
        this.dataBackupInfo = dataBackupInfo;
        this.isArchivelogsBackup = isArchivelogsBackup;
        // An empty label becomes null so validate generates one.
        this.label = Utils.isEmpty(label) ? null : label;
        this.comments = comments;
        this.retentionClass = retentionClass;
        this.protect = protect;
        this.protectNow = protectNow;
        this.includeBackupDestinations = includeBackupDestinations;
        this.excludeBackupDestinations = excludeBackupDestinations;
        // Verification is on when any of the three sources asks for it.
        this.shouldVerify = shouldVerify || (fullBackupInfo != null && fullBackupInfo.getIsFullBackupVerify())
                || (dataBackupInfo != null && dataBackupInfo.isDataBackupVerify());
        this.isForced = isForced;
        this.taskSpecXml = taskSpecXml;
        this.disablehotBackup = disablehotBackup;
        this.forClone = forClone;
    }

    /**
     * The backup a schedule runs, with the schedule's settings.
     */
    public BackupOperation(SnapManagerSession snapManagerSession, String profileName, String scheduleName) {
        this(snapManagerSession, profileName, null, null, null, false, null, null, null, null, null, null, null, false, false, null, false,
                false);
        this.scheduleName = scheduleName;
    }

    @Override
    public void validate() {
        if (scheduleName != null) {
            takeScheduleSettings();
        }
        // PARTIAL needs a data info naming at least one tablespace or file: tablespaces {USERS}
        // give PARTIAL, a data info naming nothing gives DATA. Full info wins over data info; with
        // neither, LOGS is chosen only when archived logs were asked for, otherwise FULL.
        boolean partial = dataBackupInfo != null && (!Utils.isEmpty(dataBackupInfo.getBackupTablespaceSet())
                || !Utils.isEmpty(dataBackupInfo.getBackupFileSet()));
        scope = fullBackupInfo != null ? DatabaseOperationScope.FULL : dataBackupInfo != null ? (partial ? DatabaseOperationScope.PARTIAL
                : DatabaseOperationScope.DATA) : isArchivelogsBackup ? DatabaseOperationScope.LOGS : DatabaseOperationScope.FULL;
        if (retentionClass == null) {
            retentionClass = RetentionClass.HOURLY;
        }
        // A given label must be unique among the profile's backups; a generated one is not
        // checked.
        if (label == null) {
            // A generated label is the lowercased scope, an underscore and the current time to the
            // millisecond, so a PARTIAL backup's label starts with partial_.
            label = scope.name().toLowerCase() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        } else if (!getRepository().getSession().createQuery("from BackupOperationCycle c where c.label = :label"
                + " and c.inputProfileVersion.forProfile = :profile", BackupOperationCycle.class).setParameter("label", label)
                .setParameter("profile", getProfile()).list().isEmpty()) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKUP_LABEL_EXISTS, label, getProfileName()));
        }
        // This only fails when protection was asked for explicitly: with protect and protectNow
        // unset, isProtectionRequested already requires a policy.
        if (isProtectionRequested(scope) && protectionPolicy(scope) == null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKUP_NO_PROTECTION_POLICY, getProfileName()));
        }
    }

    /**
     * Replaces the constructor's defaults with the schedule's settings; validate calls it before
     * deriving the scope, which comes from the infos set here.
     */
    private void takeScheduleSettings() {
        ScheduleStatusInfo schedule = SchedulerPersistence.getInstance().getScheduleStatusInfo(getProfile(), scheduleName, false);
        if (schedule == null) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, scheduleName));
        }
        ScheduledBackupCreateOperation settings = schedule.getOperation();
        backupMode = DatabaseOperationMode.fromString(settings.getBackupMode());
        comments = settings.getComment();
        retentionClass = settings.getBackupRetentionClass() == null ? null : RetentionClass.fromString(settings.getBackupRetentionClass());
        shouldVerify = settings.isVerify();
        isForced = settings.isForce();
        // An unset protect flag becomes null rather than false, so the dataset's protection policy
        // can still decide.
        protect = settings.isProtect() ? Boolean.TRUE : null;
        protectNow = settings.isProtectNow();
        isArchivelogsBackup = settings.isArchivelogsBackup();
        // Only included destinations come from the schedule; excluded ones stay null.
        includeBackupDestinations = settings.getIncludedArchivelogDestinations() == null ? null
                : new HashSet<String>(Arrays.asList(settings.getIncludedArchivelogDestinations()));
        DatabaseOperationScope scheduled = DatabaseOperationScope.fromString(settings.getScope());
        // A full or FULL-scoped schedule sets full info; a LOGS schedule sets neither info, so
        // validate's scope then rests on isArchivelogsBackup; any other scope sets data info.
        if (settings.isFull() || scheduled == DatabaseOperationScope.FULL) {
            fullBackupInfo = new FullBackupInfo();
        } else if (scheduled != DatabaseOperationScope.LOGS) {
            dataBackupInfo = new DataBackupInfo();
            String[] requests = settings.getBackupRequests() == null ? null : settings.getBackupRequests().toArray(new String[0]);
            // Requests go to the file set only for the FILES partial scope type; otherwise,
            // including a null type, they name tablespaces. Null requests leave both sets empty,
            // which validate treats as DATA.
            if (PartialScopeType.FILES.toString().equals(settings.getPartialScopeType())) {
                dataBackupInfo.setBackupFileSet(requests);
            } else {
                dataBackupInfo.setBackupTablespaceSet(requests);
            }
        }
    }

    @Override
    public void assertRunnableOnLocalhost() {
        assertTargetDbIsOnLocalhost();
    }

    @Override
    protected OperationCycle createOperationCycle() {
        // newBackupCycle marks every cycle LOGS; the real scope is set right after.
        backupOpCycle = newBackupCycle(scope == DatabaseOperationScope.LOGS);
        backupOpCycle.setScope(scope);
        return backupOpCycle;
    }

    /**
     * Builds an archive-log or database cycle carrying the shared settings, scope LOGS and
     * protection state NOT_REQUESTED; finishBackup later raises the protection state when
     * protection is asked for. The linked log cycle keeps scope LOGS, which decides its protection
     * policy.
     */
    private BackupOperationCycle newBackupCycle(boolean logs) {
        String version = SmoVersionInfo.CURRENT_VERSION.toString();
        BackupOperationCycle cycle = logs ? getRepositoryFactory().processingFactory.newArchivelogBackupOperationCycleInstance(getStartDate(),
                320, OperationCycleStatus.RUNNING, getProfile().getCurrentVersion(), version)
                : getRepositoryFactory().processingFactory.newDatabaseBackupOperationCycleInstance(getStartDate(), 320,
                        OperationCycleStatus.RUNNING, getProfile().getCurrentVersion(), version);
        cycle.setLabel(label);
        cycle.setComments(comments);
        cycle.setScope(DatabaseOperationScope.LOGS);
        cycle.setRetentionClass(retentionClass);
        cycle.setSchedule(scheduleName);
        cycle.setForced(isForced);
        cycle.setBackupMode(backupMode);
        cycle.setProtectionState(ProtectionState.NOT_REQUESTED);
        return cycle;
    }

    @Override
    protected SnapManagerResult doExecute() {
        Profile profile = getProfile();
        databaseSession = getSessionManager().openDatabaseSession(profile);
        databaseSession.initializeTargetDatabase(false);
        HostSession hostSession = getSessionManager().openHostSession(profile);
        OracleDatabaseInstance instance = databaseSession.getTargetOracleDatabase().getLocalInstance();
        OracleState state = instance.getState();
        // AUTO follows the current state: an OPEN database is backed up ONLINE, any other state
        // OFFLINE.
        if (backupMode.isAuto()) {
            backupMode = state == OracleState.OPEN ? DatabaseOperationMode.ONLINE : DatabaseOperationMode.OFFLINE;
        }
        // ONLINE needs an OPEN database and OFFLINE one that is not; a forced backup goes ahead,
        // opening the database here for ONLINE, while OFFLINE shuts it down in backupData.
        if ((backupMode.isOnline() ? state != OracleState.OPEN : state == OracleState.OPEN) && !isForced) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_BACKUP_DATABASE_STATE, getProfileName(), state, backupMode));
        }
        if (backupMode.isOnline() && state != OracleState.OPEN) {
            instance.transitionState(OracleState.OPEN);
            state = OracleState.OPEN;
        }
        // The resolved mode overwrites the cycle's, which held AUTO when AUTO was asked for.
        backupOpCycle.setBackupMode(backupMode);
        TaskSpecificationWrapper tasks = taskSpecXml == null ? null : new TaskSpecificationWrapper(taskSpecXml);
        BackupPrePostOperation prePost = new BackupPrePostOperation(this, operatingSystem);
        // Pre tasks run outside the try, so a failure there leaves no log cycle to mark failed.
        prePost.doPreOperation(tasks);
        ArchivelogBackupOperationCycle logs = null;
        try {
            if (scope == DatabaseOperationScope.LOGS) {
                logs = (ArchivelogBackupOperationCycle) backupOpCycle;
                // For LOGS the cycle itself holds the logs, with a fresh database record.
                finishBackup(hostSession, logs, backupLogs(hostSession, instance, recordDatabase(logs, instance)));
            } else {
                SnapPointGroupArtifact group = backupData(hostSession, instance, state);
                if (scope == DatabaseOperationScope.FULL) {
                    // A FULL backup merges the log snapshots into the data group, so one cycle
                    // records both.
                    group = group.plus(backupLogs(hostSession, instance, backupOpCycle.getDatabaseInstanceContainer()));
                } else if (isArchivelogsBackup) {
                    // DATA and PARTIAL with archived logs create a second cycle linked both ways
                    // and finish it before the data cycle.
                    logs = (ArchivelogBackupOperationCycle) newBackupCycle(true);
                    logs.setIncludedAlongWith((DatabaseBackupOperationCycle) backupOpCycle);
                    ((DatabaseBackupOperationCycle) backupOpCycle).setIncludedArchivelogBackup(logs);
                    finishBackup(hostSession, logs, backupLogs(hostSession, instance, recordDatabase(logs, instance)));
                }
                finishBackup(hostSession, backupOpCycle, group);
            }
            prePost.doPostOperation(tasks);
            if (shouldVerify) {
                // Verification runs after the post tasks, on the main cycle only.
                VerifyOperation.verify(getSessionManager().getHostSession(), backupOpCycle);
            }
            // Only a separate log cycle is completed here; when logs is the main cycle, its status
            // is not set here.
            if (logs != null && logs != backupOpCycle) {
                logs.setStatus(OperationCycleStatus.SUCCESS);
                logs.setEndDate(new Date());
            }
            // The commit precedes pruning, so the new backup is stored before older ones are
            // removed.
            getRepository().commit();
        } catch (RuntimeException e) {
            // A separate log cycle is marked failed before the exception propagates; the main
            // cycle is not touched here.
            if (logs != null && logs != backupOpCycle) {
                logs.setStatus(OperationCycleStatus.FAILED);
            }
            throw e;
        }
        if (!forClone) {
            prune(profile);
        }
        logger.info(MsgKey.PROCESS_OPERATION_BACKUP_DONE, label, backupOpCycle.getId(), scope, backupMode);
        return constructGoodResult();
    }

    /**
     * Snapshots the volumes of the data files of the backup's scope and records them with the
     * control files those volumes hold.
     *
     * @return the snapshots
     */
    private SnapPointGroupArtifact backupData(HostSession hostSession, OracleDatabaseInstance instance, OracleState state) {
        List<OracleDatabaseInstance.DataFile> dataFiles = new ArrayList<OracleDatabaseInstance.DataFile>();
        for (OracleDatabaseInstance.DataFile dataFile : instance.getDataFiles()) {
            // Outside PARTIAL every data file is taken; in PARTIAL a file is taken when its
            // tablespace or its name is listed.
            if (scope != DatabaseOperationScope.PARTIAL || contains(dataBackupInfo.getBackupTablespaceSet(), dataFile.getTablespace())
                    || contains(dataBackupInfo.getBackupFileSet(), dataFile.getName())) {
                dataFiles.add(dataFile);
            }
        }
        List<String> names = new ArrayList<String>();
        dataFiles.forEach(dataFile -> names.add(dataFile.getName()));
        DatabaseInstanceContainer database = recordDatabase(backupOpCycle, instance);
        // The checkpoint change number is read before the snapshot, the end-backup change number
        // after it.
        database.setCheckpointScn(instance.getCurrentChangeNumber());
        SnapPointGroupArtifact group;
        long endBackupScn;
        // hot is only true for an online backup without disablehotBackup; an online backup without
        // hot mode records the current change number as its end instead.
        boolean hot = backupMode.isOnline() && !disablehotBackup;
        if (backupMode.isOnline()) {
            if (hot) {
                instance.beginBackup();
            }
            try {
                group = hostSession.createSnapPointGroup(snapshotName(""), names);
            } finally {
                // Running in finally ends backup mode even when the snapshot fails.
                endBackupScn = hot ? instance.endBackup() : instance.getCurrentChangeNumber();
            }
            // Only online backups switch the log file, once the snapshot is taken.
            instance.switchLogfile();
        } else {
            // Offline, the database is shut down for the snapshot and returned to its earlier
            // state even when the snapshot fails.
            instance.transitionState(OracleState.SHUTDOWN);
            try {
                endBackupScn = instance.getCurrentChangeNumber();
                group = hostSession.createSnapPointGroup(snapshotName(""), names);
            } finally {
                instance.transitionState(state);
            }
        }
        database.setEndBackupScn(endBackupScn);
        backupOpCycle.setHotBackup(hot);
        // Files are recorded only after the snapshot succeeds.
        for (OracleDatabaseInstance.DataFile dataFile : dataFiles) {
            FileContainer file = recordFile(database, new FileContainer(), FileContainerType.DATA, dataFile.getName());
            file.setTablespace(dataFile.getTablespace());
            file.setFileNumber(dataFile.getNumber());
        }
        // A control file is recorded only when its volume is among the snapshotted ones.
        for (String controlFile : instance.getJDBCTemplate().query("SELECT NAME FROM V$CONTROLFILE", row -> row.getString("NAME"))) {
            if (group.getVolumes().contains(SnapFileService.volumeOf(controlFile))) {
                recordFile(database, new FileContainer(), FileContainerType.CONTROL, controlFile);
            }
        }
        return group;
    }

    /**
     * Snapshots the volumes of the archived logs of the destinations asked for and records the logs
     * in the database's record.
     *
     * @return the snapshots
     */
    private SnapPointGroupArtifact backupLogs(HostSession hostSession, OracleDatabaseInstance instance, DatabaseInstanceContainer database) {
        // For a LOGS backup of an open database the log file is switched first; the data paths
        // switch in backupData when online.
        if (scope == DatabaseOperationScope.LOGS && instance.getState() == OracleState.OPEN) {
            instance.switchLogfile();
        }
        List<ArchivedLogFileContainer> archived = new ArrayList<ArchivedLogFileContainer>();
        instance.getJDBCTemplate().query("SELECT THREAD#, SEQUENCE#, NAME, FIRST_CHANGE#, NEXT_CHANGE# FROM V$ARCHIVED_LOG"
                + " WHERE DELETED = 'NO' ORDER BY SEQUENCE#", row -> {
                    String name = row.getString("NAME");
                    String destination = new java.io.File(name).getParent();
                    // A log is taken when its file exists, its volume is known, its directory is
                    // included (a null or empty include set includes all) and its directory is not
                    // excluded.
                    if (new java.io.File(name).isFile() && SnapFileService.volumeOf(name) != null
                            && (Utils.isEmpty(includeBackupDestinations) || includeBackupDestinations.contains(destination))
                            && (excludeBackupDestinations == null || !excludeBackupDestinations.contains(destination))) {
                        ArchivedLogFileContainer log = new ArchivedLogFileContainer();
                        log.setThreadNumber(row.getLong("THREAD#"));
                        log.setSequenceNumber(row.getLong("SEQUENCE#"));
                        log.setFirstChangeNumber(row.getLong("FIRST_CHANGE#"));
                        log.setNextChangeNumber(row.getLong("NEXT_CHANGE#"));
                        log.setName(name);
                        archived.add(log);
                    }
                    return name;
                });
        // Having no eligible archived log fails the backup, a FULL one included.
        if (archived.isEmpty()) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_BACKUP_NO_ARCHIVED_LOGS, getProfileName()));
        }
        List<String> names = new ArrayList<String>();
        archived.forEach(log -> names.add(log.getName()));
        // FULL uses the data group's name, since its log group is merged into that group; LOGS and
        // the linked log backup get the _logs suffix.
        SnapPointGroupArtifact group = hostSession.createSnapPointGroup(snapshotName(scope == DatabaseOperationScope.FULL ? ""
                : "_logs"), names);
        for (ArchivedLogFileContainer log : archived) {
            recordFile(database, log, FileContainerType.ARCHIVED_LOG, log.getName());
        }
        return group;
    }

    /**
     * Records the snapshots, and the protection asked for: copied to secondary storage now, or
     * waiting for the protection manager.
     */
    private void finishBackup(HostSession hostSession, BackupOperationCycle backup, SnapPointGroupArtifact group) {
        getRepositoryFactory().hostFactory.newSnapPointGroupInstance(backup, group.getOpaque());
        // Protection is decided by the cycle's scope, so a linked log cycle, scope LOGS, follows
        // the archive-log dataset's policy. Without a request the state stays NOT_REQUESTED.
        if (isProtectionRequested(backup.getScope())) {
            // Only protectNow protects during the backup; protect alone leaves NOT_PROTECTED.
            if (Boolean.TRUE.equals(protectNow)) {
                hostSession.protect(group);
                backup.setProtectionState(ProtectionState.PROTECTED);
            } else {
                backup.setProtectionState(ProtectionState.NOT_PROTECTED);
            }
        }
    }

    /**
     * Creates and saves the database record for a cycle: SID, platform, and whether V$DATABASE
     * reports LOG_MODE ARCHIVELOG, any other mode counting as not in archive log mode.
     */
    private DatabaseInstanceContainer recordDatabase(BackupOperationCycle backup, OracleDatabaseInstance instance) {
        DatabaseInstanceContainer database = new DatabaseInstanceContainer();
        database.setForCycle(backup);
        database.setName(instance.getSID());
        database.setPlatform(operatingSystem.getPlatform());
        database.setPlatformVersion(operatingSystem.getVersion());
        database.setPlatformArch(operatingSystem.getArch());
        database.setInArchiveLogMode("ARCHIVELOG".equals(instance.getJDBCTemplate().queryForOne("SELECT LOG_MODE FROM V$DATABASE",
                row -> row.getString("LOG_MODE"))));
        getRepository().save(database);
        backup.setDatabaseInstanceContainer(database);
        return database;
    }

    private <F extends FileContainer> F recordFile(DatabaseInstanceContainer database, F file, FileContainerType type, String name) {
        return recordFile(getRepository(), database, file, type, name);
    }

    /**
     * Stores the file as one of the database's.
     */
    static <F extends FileContainer> F recordFile(Repository repository, DatabaseInstanceContainer database, F file, FileContainerType type,
            String name) {
        // Sets container, type and name, saves the file, then adds it to the database's file set
        // so the in-memory record matches what was saved; for archived logs the caller has already
        // filled in the log numbers.
        file.setContainer(database);
        file.setType(type);
        file.setName(name);
        repository.save(file);
        database.getFiles().add(file);
        return file;
    }

    /**
     * Prunes the profile's backups of the scope that its retention policies no longer keep.
     */
    private void prune(Profile profile) {
        // Uses the profile's retention policies in sorted order, FREE_OR_DELETE, so a pruned
        // backup may be freed or deleted, and the current isForced.
        BackupPruner pruner = new BackupPruner(profile, getSessionManager(), snapFileArtifactInspector, profileDatasetUtils,
                backupDatasetUtils, RetentionPolicyUtils.getInstance().createRetentionPolicyInfosFromRetentionPolicies(
                        profile.getCurrentVersion().getRetentionPolicysSorted()), isForced, BackupPruner.PruneAction.FREE_OR_DELETE);
        // Data backups always prune their scope; LOGS backups only when the profile's archive-log
        // settings name a retention duration class.
        if (scope != DatabaseOperationScope.LOGS) {
            pruner.pruneBackups(retentionClass, scope);
        } else if (profile.getCurrentVersion().getArchivelogSettings() != null
                && profile.getCurrentVersion().getArchivelogSettings().getRetentionDurationClass() != null) {
            pruner.pruneBackups(retentionClass, scope);
        }
    }

    /**
     * @return whether the backup is to be copied to secondary storage: when asked for, or, without
     *         a choice, when the profile's dataset for the scope follows a policy
     */
    private boolean isProtectionRequested(DatabaseOperationScope backupScope) {
        // Examples: protect TRUE or protectNow TRUE gives true; protect FALSE with protectNow
        // unset gives false whatever the policy; both unset gives true only when a policy exists.
        if (Boolean.TRUE.equals(protect) || Boolean.TRUE.equals(protectNow)) {
            return true;
        }
        return protect == null && protectionPolicy(backupScope) != null;
    }

    private String protectionPolicy(DatabaseOperationScope backupScope) {
        // LOGS uses the archive-log dataset when the profile has one and falls back to the main
        // dataset; other scopes always use the main dataset.
        Dataset dataset = backupScope == DatabaseOperationScope.LOGS && getProfile().getCurrentVersion().getArchivelogDataset() != null
                ? getProfile().getCurrentVersion().getArchivelogDataset() : getProfile().getCurrentVersion().getDataset();
        return dataset == null ? null : dataset.getProtectionPolicyName();
    }

    /**
     * @return the snapshot name: the profile's pattern ({profile}, {label}, {sid}, {scope}), by
     *         default {profile}_{label}, with the backup's id and the suffix
     */
    private String snapshotName(String suffix) {
        // With the default pattern, profile P1, label full_x and a cycle id starting abcdef12, the
        // name is P1_full_x_abcdef12, or P1_full_x_abcdef12_logs with the suffix. The cycle must
        // exist with an id of at least eight characters, so this runs only after
        // createOperationCycle.
        String pattern = getProfile().getSnapnamePattern() == null ? "{profile}_{label}" : getProfile().getSnapnamePattern();
        // Any character other than letters, digits, underscore, dot and hyphen becomes an
        // underscore, e.g. a space in the label.
        return (pattern.replace("{profile}", getProfileName()).replace("{label}", label).replace("{scope}", scope.name())
                .replace("{sid}", getProfile().lookupTargetDatabaseCredential().getSid()) + "_" + backupOpCycle.getId().substring(0, 8) + suffix)
                .replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    /**
     * A null array contains nothing, so an unset tablespace or file set matches no file.
     */
    private static boolean contains(String[] values, String value) {
        return values != null && Arrays.asList(values).contains(value);
    }

    @Override
    protected String getHistoryOperationName() {
        // Returns the raw value of the history.enable.backup configuration property, null when it
        // is unset.
        return ConfigManager.getConfigManager().getProperties().getProperty("history.enable.backup");
    }

    public String getOraclePlatform() {
        return operatingSystem.getPlatform();
    }

    /**
     * Null until createOperationCycle runs.
     */
    public BackupOperationCycle getBackupOpCycle() {
        return backupOpCycle;
    }

    public DatabaseOperationMode getBackupMode() {
        return backupMode;
    }

    public String getLabel() {
        return label;
    }

    public RetentionClass getRetentionClass() {
        return retentionClass;
    }

    public boolean isForced() {
        return isForced;
    }

    public DatabaseOperationScope getBackupScope() {
        return scope;
    }

    public SnapFileArtifactInspector getSnapFileArtifactInspector() {
        return snapFileArtifactInspector;
    }

    /**
     * Null until doExecute opens the session.
     */
    public DatabaseSession getDatabaseSession() {
        return databaseSession;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKUP_OPERATION_NAME);
    }
}

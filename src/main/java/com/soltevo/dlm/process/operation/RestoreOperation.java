/*
 * validate rejects any restore spec. doExecute looks up the backup, chooses the primary or
 * secondary source and refuses backups that can't be restored. It then builds the sorted file
 * list, checks that point-in-time recovery has every data file, and decides on whole volumes.
 * After that it either reports the plan (isPreview) or calls restoreAndRecover. restoreAndRecover
 * runs pre plugins, shuts the instance down, restores, mounts, recovers and opens, then runs post
 * plugins; a failure at any step throws and skips the steps after it.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

import com.soltevo.common.execution.EnvironmentVariable;
import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.RecoveryType;
import com.soltevo.dlm.api.soap.RestoreFromSecondaryInfo;
import com.soltevo.dlm.api.soap.SmRestoreResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.plugin.common.PluginInterface;
import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.ui.facade.SmVolumeRestoreMode;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.common.OracleState;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.database.recovery.DateRecoveryPoint;
import com.soltevo.oracle.database.recovery.RecoveryPoint;
import com.soltevo.oracle.database.recovery.RecoveryScope;
import com.soltevo.oracle.database.recovery.RecoveryTarget;
import com.soltevo.oracle.database.recovery.RedoLogDefinition;
import com.soltevo.oracle.database.recovery.SCNRecoveryPoint;
import com.soltevo.snapfile.api.SnapFileService;
import com.soltevo.snapfile.api.restore.RestoreResult;

/**
 * Restores a database from a backup and recovers it: the data files (all, or the tablespaces or
 * files named) and, when asked for, the control files are copied back from the backup's snapshots
 * (or its secondary copy), file by file or by whole volumes as the volume restore mode allows; then
 * the database is recovered with all the redo there is, up to a change or up to a time, using the
 * archived logs of the database and of the backups that hold them, and opened; recovery to a change
 * or a time needs all data files restored from a backup of all of them. A whole volume is
 * restored only when every file it holds is being restored, unless the mode overrides that check.
 */
public class RestoreOperation extends ManageOperation<SmRestoreResult> {

    private static final NALogger logger = NALogger.getLogger(RestoreOperation.class);

    /**
     * Data file names to restore; null and empty mean the same, and when restoreTablespaces is
     * also null or empty, all data files are selected.
     */
    private final Set<String> restoreFiles;
    private final Set<String> restoreTablespaces;
    /**
     * Whether the backup's control files are added to the restore list.
     */
    private final boolean isControlfiles;
    /**
     * May be null, which like a null recovery mode means no recovery ("NONE").
     */
    private final RecoveryType recoveryType;
    /**
     * When true, every data file is restored, whatever files or tablespaces are named.
     */
    private final boolean isComplete;
    /**
     * Only its presence is checked: any non-null value makes validate fail.
     */
    private final String restoreSpecXml;
    private final RestoreFromSecondaryInfo restoreFromSecondaryInfo;
    private final SmVolumeRestoreMode volumeRestoreMode;
    /**
     * Either the XML itself (when it starts with '<' after trimming) or the path of a file holding
     * it; null means no pre or post plugins run.
     */
    private final String taskSpec;

    /**
     * Used to inject dependencies into the recovery delegate, which is created with new rather
     * than by the container.
     */
    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    public RestoreOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, OperationId backupId,
            Set<String> restoreFiles, Set<String> restoreTablespaces, boolean isControlfiles, RecoveryType recoveryType, boolean isComplete,
            String restoreSpecXml, boolean isForced, RestoreFromSecondaryInfo restoreFromSecondaryInfo, SmVolumeRestoreMode volumeRestoreMode,
            String taskSpecXml) {
        super(snapManagerSession, profileName, backupLabel, backupId, isForced);
        this.restoreFiles = restoreFiles;
        this.restoreTablespaces = restoreTablespaces;
        this.isControlfiles = isControlfiles;
        this.recoveryType = recoveryType;
        this.isComplete = isComplete;
        this.restoreSpecXml = restoreSpecXml;
        this.restoreFromSecondaryInfo = restoreFromSecondaryInfo;
        // A null mode becomes FALLBACK, which restores whole volumes only when they hold nothing
        // but files being restored, and otherwise goes file by file without failing.
        this.volumeRestoreMode = volumeRestoreMode == null ? SmVolumeRestoreMode.FALLBACK : volumeRestoreMode;
        this.taskSpec = taskSpecXml;
    }

    /**
     * @return whether the operation only tells what a restore would do
     */
    protected boolean isPreview() {
        // The preview subclass returns true; doExecute then builds the results without touching
        // the database, and getHistoryOperationName gives null.
        return false;
    }

    @Override
    public void validate() {
        super.validate();
        validateLabelOrId();
        if (restoreSpecXml != null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_RESTORE_SPEC_UNSUPPORTED));
        }
    }

    @Override
    public void assertRunnableOnLocalhost() {
        assertTargetDbIsOnLocalhost();
    }

    @Override
    protected SmRestoreResult doExecute() {
        BackupOperationCycle backup = lookupBackupOperationCycle();
        validateRequiredOperationCycle(backup);
        // A backup marked free is restored from secondary even when no secondary info was given;
        // copyId then stays null.
        boolean fromSecondary = restoreFromSecondaryInfo != null || backup.getIsFree();
        Integer copyId = restoreFromSecondaryInfo == null ? null : restoreFromSecondaryInfo.getCopyId();
        // Log-only backups hold no data files to restore, and a secondary restore also needs the
        // backup to be protected.
        if (backup.getScope() == DatabaseOperationScope.LOGS || (fromSecondary && !backup.getProtectionState().isProtected())) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_RESTORE_BACKUP_NOT_RESTORABLE, backup.getLabel(),
                    backup.getScope(), backup.getIsFree()));
        }
        List<String> files = filesToRestore(backup.getDatabaseInstanceContainer());
        // The mode is upper-cased so "scn" matches "SCN"; any mode other than NONE, SCN or DATE
        // still recovers, through all logs.
        String mode = recoveryType == null || recoveryType.getRecoveryMode() == null ? "NONE" : recoveryType.getRecoveryMode().toUpperCase();
        // Point-in-time recovery needs the whole database restored: the backup must not be partial
        // and every one of its data files must be on the list. For example, restoring only
        // tablespace USERS with mode DATE fails here.
        if (("SCN".equals(mode) || "DATE".equals(mode)) && (backup.getScope() == DatabaseOperationScope.PARTIAL || backup
                .getDatabaseInstanceContainer().filesSet(FileContainerType.DATA).stream().anyMatch(file -> !files.contains(file.getName())))) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_RESTORE_INCOMPLETE_NEEDS_ALL_FILES, mode));
        }
        // Decided before the preview branch, so a preview reports the same volume choice and the
        // same REQUIRE refusal as a real restore.
        boolean wholeVolumes = restoreWholeVolumes(files);
        List<RestoreResult> results = new ArrayList<RestoreResult>();
        if (isPreview()) {
            // The preview marks every file as successful at the chosen granularity, without
            // checking the database state or running plugins.
            files.forEach(file -> results.add(new RestoreResult(file, wholeVolumes ? RestoreResult.VOLUME : RestoreResult.FILE, true)));
        } else {
            results.addAll(restoreAndRecover(backup, files, wholeVolumes, fromSecondary, copyId, mode));
        }
        SmRestoreResult result = new SmRestoreResult();
        result.setOperationId(getOperationId());
        result.setRestoreResults(results);
        return result;
    }

    private List<RestoreResult> restoreAndRecover(BackupOperationCycle backup, List<String> files, boolean wholeVolumes,
            boolean fromSecondary, Integer copyId, String mode) {
        DatabaseSession databaseSession = getSessionManager().openDatabaseSession(getProfile());
        databaseSession.initializeTargetDatabase(false);
        HostSession hostSession = getSessionManager().openHostSession(getProfile());
        OracleDatabaseInstance instance = databaseSession.getTargetOracleDatabase().getLocalInstance();
        // An open database is restored only when forced; with force it is shut down below anyway.
        if (instance.getState() == OracleState.OPEN && !isForce()) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_RESTORE_DATABASE_OPEN, getProfileName()));
        }
        TaskSpecificationWrapper tasks = taskSpecification();
        // The same variables (profile, SID, backup label and id) go to both the pre and the post
        // plugins.
        List<EnvironmentVariable> environment = List.of(new EnvironmentVariable(PluginInterface.SM_PROFILE_NAME, getProfileName()),
                new EnvironmentVariable(PluginInterface.SM_SID, instance.getSID()), new EnvironmentVariable(PluginInterface.SM_BACKUP_LABEL,
                        String.valueOf(backup.getLabel())), new EnvironmentVariable(PluginInterface.SM_BACKUP_ID, backup.getId()));
        if (tasks != null) {
            // Pre plugins run before shutdown, so they see the database in its starting state.
            PluginInterface.executePlugins(tasks.getPrePlugins(), PluginInterface.OPERATION_RESTORE, PluginInterface.SUB_OPERATION_CREATE,
                    PluginInterface.TYPE_PRE, environment);
        }
        // Files are copied back while the instance is shut down, then it is mounted, the state
        // that recovery works in.
        instance.transitionState(OracleState.SHUTDOWN);
        List<RestoreResult> results = hostSession.restore(backup.getSnapPointGroup().getTypedArtifact(), files, wholeVolumes, fromSecondary,
                copyId);
        instance.transitionState(OracleState.MOUNTED);
        if (!"NONE".equals(mode)) {
            // SCN recovers up to untilScn and DATE up to untilDate; any other mode that is not
            // NONE recovers through all available logs.
            RecoveryPoint point = "SCN".equals(mode) ? new SCNRecoveryPoint(recoveryType.getUntilScn()) : "DATE".equals(mode)
                    ? new DateRecoveryPoint(recoveryType.getUntilDate()) : RecoveryPoint.ALL_LOGS;
            // Redo logs are found automatically and the whole database is recovered.
            RecoveryTarget target = new RecoveryTarget(RedoLogDefinition.AUTOMATIC, point, null, null, RecoveryScope.DATABASE, null);
            RecoverOperationDelegate delegate = new RecoverOperationDelegate(getRepository(), getProfile(), getOperationCycle(), backup,
                    databaseSession, hostSession, backup.getDatabaseInstanceContainer(), target, copyId,
                    recoveryType.getRecoverFromLocations());
            beanFactory.autowireBean(delegate);
            // A false result means the target was not reached: the operation fails with the
            // database left mounted and the post plugins not run.
            if (!delegate.recoverDatabaseBatchByBatch(target)) {
                throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_RESTORE_RECOVERY_INCOMPLETE, getProfileName(), point));
            }
            // After recovery through all logs the database opens normally; after recovery to a
            // point it opens with resetlogs, starting a new redo stream from that point.
            if (point == RecoveryPoint.ALL_LOGS) {
                instance.transitionState(OracleState.OPEN);
            } else {
                instance.openResetlogs();
            }
        }
        // Post plugins run only when every step above succeeded; with mode NONE the database is
        // still mounted at this point.
        if (tasks != null) {
            PluginInterface.executePlugins(tasks.getPostPlugins(), PluginInterface.OPERATION_RESTORE, PluginInterface.SUB_OPERATION_CREATE,
                    PluginInterface.TYPE_POST, environment);
        }
        logger.info(MsgKey.PROCESS_OPERATION_RESTORE_DONE, files.size(), backup.getLabel(), wholeVolumes ? RestoreResult.VOLUME
                : RestoreResult.FILE, mode, instance.getState());
        return results;
    }

    /**
     * @return the data files asked for (all of them for a complete restore or when none is named)
     *         and, when asked for, the control files
     */
    private List<String> filesToRestore(DatabaseInstanceContainer database) {
        // Example: isComplete false, restoreFiles {a} and restoreTablespaces null give all =
        // false, so only the file named a (plus any control files asked for) is kept.
        boolean all = isComplete || ((restoreFiles == null || restoreFiles.isEmpty()) && (restoreTablespaces == null
                || restoreTablespaces.isEmpty()));
        List<String> files = new ArrayList<String>();
        for (FileContainer file : database.filesSet()) {
            // Data files qualify when all are wanted, when named, or when in a named tablespace;
            // other files qualify only when they are control files and control files were asked
            // for.
            if (file.getType() == FileContainerType.DATA ? all || (restoreFiles != null && restoreFiles.contains(file.getName()))
                    || (restoreTablespaces != null && restoreTablespaces.contains(file.getTablespace()))
                    : file.getType().isControl() && isControlfiles) {
                files.add(file.getName());
            }
        }
        // Fails when nothing matched, for example names that match no file of the backup while no
        // control files were asked for.
        if (files.isEmpty()) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_RESTORE_NOTHING, restoreFiles, restoreTablespaces));
        }
        // Sorting by natural string order gives a stable order for the restore and the results.
        files.sort(null);
        return files;
    }

    /**
     * @return whether whole volumes are restored: never when the mode is OFF; when it overrides,
     *         always; else when every file of the volumes holding the files is among them, which the
     *         mode REQUIRE insists on
     */
    private boolean restoreWholeVolumes(List<String> files) {
        // OFF and OVERRIDE are decided without looking at the disk.
        if (volumeRestoreMode == SmVolumeRestoreMode.OFF || volumeRestoreMode == SmVolumeRestoreMode.OVERRIDE) {
            return volumeRestoreMode == SmVolumeRestoreMode.OVERRIDE;
        }
        Set<String> volumes = new LinkedHashSet<String>();
        // Collects each distinct volume once, in first-seen order.
        files.forEach(file -> volumes.add(SnapFileService.volumeOf(file)));
        List<String> others = new ArrayList<String>();
        for (String volume : volumes) {
            try (Stream<Path> tree = Files.walk(SnapFileService.volumeDirectory(volume).toPath())) {
                Path root = SnapFileService.volumeDirectory(volume).toPath();
                // Counts each regular file under the volume that isn't being restored; anything
                // whose first path part under the volume root starts with a dot is ignored. Paths
                // are compared as strings, so they must match the file list exactly.
                others.addAll(tree.filter(Files::isRegularFile).filter(path -> !root.relativize(path).getName(0).toString().startsWith("."))
                        .map(Path::toString).filter(path -> !files.contains(path)).collect(Collectors.toList()));
            } catch (IOException e) {
                throw new OperationException(e);
            }
        }
        // Example: files [/v1/a] while volume /v1 also holds /v1/b gives others = [/v1/b]; REQUIRE
        // fails here, and FALLBACK returns false to restore file by file.
        if (!others.isEmpty() && volumeRestoreMode == SmVolumeRestoreMode.REQUIRE) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_RESTORE_VOLUME_NOT_ALLOWED, volumes, others));
        }
        return others.isEmpty();
    }

    /**
     * @return the pre/post task specification, given as XML or as the path of a file holding it
     */
    private TaskSpecificationWrapper taskSpecification() {
        if (taskSpec == null) {
            return null;
        }
        try {
            // When the trimmed value starts with '<', the untrimmed value is used as the XML;
            // otherwise it is read as a file path, decoded as UTF-8.
            return new TaskSpecificationWrapper(taskSpec.trim().startsWith("<") ? taskSpec : new String(Files.readAllBytes(new File(taskSpec)
                    .toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new OperationException(e);
        }
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.RESTORE;
    }

    @Override
    protected String getHistoryOperationName() {
        // A preview records no history name; otherwise the name comes from the property
        // history.enable.restore, which is null when that property is unset.
        return isPreview() ? null : ConfigManager.getConfigManager().getProperties().getProperty("history.enable.restore");
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_RESTORE_OPERATION_NAME);
    }
}

/*
 * Runs one clone in three steps that share the cloneOpCycle field. validate checks the request
 * before any record exists. createOperationCycle makes the RUNNING clone record and stores it in
 * that field. doExecute and makeClone then fill that record, so createOperationCycle has to have
 * run before doExecute. doExecute connects the backup's data files through the host session,
 * records the connection and a new instance container, and passes the connected paths to
 * makeClone. makeClone builds the instance, recovers it and opens it, and doExecute undoes that
 * work if makeClone throws.
 */
package com.soltevo.dlm.process.operation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

import com.soltevo.common.execution.EnvironmentVariable;
import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.plugin.common.PluginInterface;
import com.soltevo.dlm.process.common.OpCycleOperation;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.process.common.specs.CloneSpecificationWrapper;
import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;
import com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType;
import com.soltevo.dlm.process.common.specs.xmlbeans.FileType;
import com.soltevo.dlm.process.common.specs.xmlbeans.SqlStatementType;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersionInfo;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.database.recovery.RecoveryPoint;
import com.soltevo.oracle.database.recovery.RecoveryScope;
import com.soltevo.oracle.database.recovery.RecoveryTarget;
import com.soltevo.oracle.database.recovery.RedoLogDefinition;
import com.soltevo.oracle.platform.OracleEnvironment;
import com.soltevo.snapfile.api.ConnectResult;
import com.soltevo.snapfile.api.ConnectionInfo;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;
import com.soltevo.snapfile.api.SpaceReservation;

/**
 * Clones a backup of the profile's database on this host: the backup's data files are connected
 * from its snapshots (or their secondary copy), a new instance with the clone's SID is started on
 * them with the control files, online redo logs and parameters of the clone specification, the
 * database is recovered to the first consistent state the backup allows and opened with resetlogs;
 * then the specification's SQL statements run and its OS account is given the files. The pre and
 * post tasks of the task specification run around it. A clone that fails is taken down again.
 */
public class CloneOperation extends OpCycleOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(CloneOperation.class);

    private final String backupLabel;
    private final OperationId backupId;
    private final String newSid;
    private final String hostName;
    private final String cloneLabel;
    private final String comment;
    private final String cloneSpecXml;
    private final String spaceReserve;
    private final boolean isFromSecondary;
    private final String copyId;
    private final String[] recoverFromLocations;
    private final String taskSpecXml;
    /**
     * The clone record, set by createOperationCycle. doExecute and makeClone link the backup,
     * connection, instance container and files to it, so it is null until that method has run.
     */
    private CloneOperationCycle cloneOpCycle;

    /**
     * The RecoverOperationDelegate in makeClone is made with new, so it gets its injected fields
     * only by being autowired through this factory.
     */
    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    /**
     * Empty backup label, backup id, clone label, copy id and task specification become null, so
     * the later null checks treat empty and absent alike. newSid and cloneSpecXml are kept as
     * given and are checked in validate.
     */
    public CloneOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, OperationId backupId, String newSid,
            String hostName, String cloneLabel, String comment, String cloneSpecXml, String spaceReserve, boolean isFromSecondary,
            String copyId, String[] recoverFromLocations, String taskSpecXml) {
        super(snapManagerSession, profileName);
        this.backupLabel = Utils.isEmpty(backupLabel) ? null : backupLabel;
        this.backupId = Utils.isEmpty(backupId) ? null : backupId;
        this.newSid = newSid;
        this.hostName = hostName;
        this.cloneLabel = Utils.isEmpty(cloneLabel) ? null : cloneLabel;
        this.comment = comment;
        this.cloneSpecXml = cloneSpecXml;
        this.spaceReserve = spaceReserve;
        this.isFromSecondary = isFromSecondary;
        this.copyId = Utils.isEmpty(copyId) ? null : copyId;
        this.recoverFromLocations = recoverFromLocations;
        this.taskSpecXml = Utils.isEmpty(taskSpecXml) ? null : taskSpecXml;
    }

    @Override
    public void validate() {
        ValidationUtils.validateLabelOrId(backupLabel, backupId);
        ValidationUtils.validateNotLabelAndId(backupLabel, backupId);
        if (Utils.isEmpty(newSid)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_SID_REQUIRED));
        }
        // The SID must not be in use on this host, because makeClone creates an instance under it.
        // doExecute's cleanup also relies on an existing instance with that SID being the clone's
        // own.
        if (OracleDatabaseInstance.exists(new OracleEnvironment(newSid))) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_SID_EXISTS, newSid));
        }
        if (Utils.isEmpty(cloneSpecXml)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_SPEC_REQUIRED));
        }
        // A clone label must be unique among this profile's clones. The query matches clone
        // records with the label whose input profile version belongs to the profile, and any match
        // fails. A null label skips the check, so unlabeled clones never clash.
        if (cloneLabel != null && !getRepository().getSession().createQuery("from CloneOperationCycle c where c.label = :label"
                + " and c.inputProfileVersion.forProfile = :profile", CloneOperationCycle.class).setParameter("label", cloneLabel)
                .setParameter("profile", getProfile()).list().isEmpty()) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_LABEL_EXISTS, cloneLabel,
                    getProfileName()));
        }
    }

    /**
     * The clone is made on this host: a host named must be this one.
     */
    @Override
    public void assertRunnableOnLocalhost() {
        // An empty or null host name passes, meaning this host.
        if (!Utils.isEmpty(hostName) && !com.soltevo.common.util.Utils.isLocalhost(hostName)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_OPERATION_NOT_RUNNABLE_ON_HOST_EXPECTED_HOST,
                    com.soltevo.common.util.Utils.getLocalHostName(), hostName));
        }
    }

    @Override
    protected OperationCycle createOperationCycle() {
        // The record starts RUNNING with the profile's current version and this server's version
        // string. The 320 is passed as given. The label may be null after the constructor's
        // normalising.
        cloneOpCycle = getRepositoryFactory().processingFactory.newCloneOperationCycleInstance(getStartDate(), 320,
                OperationCycleStatus.RUNNING, getProfile().getCurrentVersion(), SmoVersionInfo.CURRENT_VERSION.toString());
        cloneOpCycle.setLabel(cloneLabel);
        cloneOpCycle.setComments(comment);
        return cloneOpCycle;
    }

    @Override
    protected SnapManagerResult doExecute() {
        // Finds the backup by id or label within this profile, passing DATA as the operation
        // scope, then has the base class check that the record is usable before anything is
        // touched.
        BackupOperationCycle backup = lookupRequiredOperationCycle(BackupOperationCycle.class, backupId, backupLabel, getProfile(),
                DatabaseOperationScope.DATA);
        validateRequiredOperationCycle(backup);
        // A free backup is cloned from its secondary copy even when that was not asked for, and
        // any clone from the secondary needs a protected backup. For example, isFromSecondary
        // false on a free, unprotected backup still fails here.
        boolean fromSecondary = isFromSecondary || backup.getIsFree();
        if (fromSecondary && !backup.getProtectionState().isProtected()) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_CLONE_BACKUP_NOT_CLONABLE, backup.getLabel()));
        }
        cloneOpCycle.setClonedFrom(backup);
        // The clone specification XML is read as UTF-8 bytes, with newSid handed to the wrapper.
        // Only its database specification part is used from here on.
        DatabaseSpecificationType spec = new CloneSpecificationWrapper(newSid, new ByteArrayInputStream(cloneSpecXml.getBytes(
                StandardCharsets.UTF_8))).getCloneSpecificationDocument().getCloneSpecification().getDatabaseSpecification();
        // With no task specification, both the pre and the post task steps are skipped.
        TaskSpecificationWrapper tasks = taskSpecXml == null ? null : new TaskSpecificationWrapper(taskSpecXml);
        // Both task runs get this same environment: operation id, profile, new SID, and the
        // backup's label and id. String.valueOf turns a null backup label into the text "null".
        List<EnvironmentVariable> environment = List.of(new EnvironmentVariable(PluginInterface.SM_OPERATION_ID, getOperationId().getRawId()),
                new EnvironmentVariable(PluginInterface.SM_PROFILE_NAME, getProfileName()), new EnvironmentVariable(PluginInterface.SM_SID,
                        newSid), new EnvironmentVariable(PluginInterface.SM_BACKUP_LABEL, String.valueOf(backup.getLabel())),
                new EnvironmentVariable(PluginInterface.SM_BACKUP_ID, backup.getId()));
        if (tasks != null) {
            // If a pre task throws, nothing is connected or recorded yet, so there is nothing to
            // undo.
            PluginInterface.executePlugins(tasks.getPrePlugins(), PluginInterface.OPERATION_CLONE, PluginInterface.SUB_OPERATION_CREATE,
                    PluginInterface.TYPE_PRE, environment);
        }
        HostSession hostSession = getSessionManager().openHostSession(getProfile());
        DatabaseSession databaseSession = getSessionManager().openDatabaseSession(getProfile());
        // Connects the backup's data files from its snapshot group, or from the secondary copy
        // when fromSecondary is set. Space is reserved only for "yes" in any letter case. For
        // example, "YES" gives YES, while "true" or null gives NO. A copyId that is not an integer
        // makes Integer.valueOf throw before anything is connected.
        ConnectResult connected = hostSession.performConnect(backup.getSnapPointGroup().getTypedArtifact(), backup
                .getDatabaseInstanceContainer().filesSet(FileContainerType.DATA), null, "yes".equalsIgnoreCase(spaceReserve)
                        ? SpaceReservation.YES : SpaceReservation.NO, fromSecondary, copyId == null ? null : Integer.valueOf(copyId), true);
        // Stores the connection's opaque artifact against the clone record, so the connection can
        // be found again later.
        getRepositoryFactory().hostFactory.newConnectionInstance(cloneOpCycle, connected.getConnectionArtifact().getOpaque());
        // The instance container is named after the new SID and takes the backup's platform,
        // version and architecture, since the clone runs on the backup's files. It is saved and
        // linked before makeClone, which records files against it and which the cleanup below
        // passes to destroyInstance.
        DatabaseInstanceContainer clone = new DatabaseInstanceContainer();
        clone.setForCycle(cloneOpCycle);
        clone.setName(newSid);
        clone.setPlatform(backup.getDatabaseInstanceContainer().getPlatform());
        clone.setPlatformVersion(backup.getDatabaseInstanceContainer().getPlatformVersion());
        clone.setPlatformArch(backup.getDatabaseInstanceContainer().getPlatformArch());
        getRepository().save(clone);
        cloneOpCycle.setDatabaseInstanceContainer(clone);
        // Only makeClone is guarded. A failure in the connection or pre tasks happens before this
        // point, and post tasks run after it, so a failing post task leaves the clone in place.
        try {
            makeClone(backup, spec, clone, new SnapFileArtifactInspector().inspectConnection(connected.getConnectionArtifact()),
                    databaseSession, hostSession);
        } catch (RuntimeException e) {
            logger.error(MsgKey.PROCESS_OPERATION_CLONE_UNDONE, newSid, e.getMessage());
            // makeClone can fail before the instance is created, so the instance is destroyed only
            // if one exists under the SID. The connection is always dropped before the exception
            // is rethrown.
            if (OracleDatabaseInstance.exists(new OracleEnvironment(newSid))) {
                databaseSession.destroyInstance(clone);
            }
            hostSession.performDisconnect(connected.getConnectionArtifact());
            throw e;
        }
        if (tasks != null) {
            PluginInterface.executePlugins(tasks.getPostPlugins(), PluginInterface.OPERATION_CLONE, PluginInterface.SUB_OPERATION_CREATE,
                    PluginInterface.TYPE_POST, environment);
        }
        logger.info(MsgKey.PROCESS_OPERATION_CLONE_DONE, newSid, backup.getLabel());
        return constructGoodResult();
    }

    /**
     * Gathers the parameters and the data, redo and control file paths, and records each file
     * against the clone. It then creates the instance and a new control file over the connected
     * data files, recovers to the earliest consistent point, opens with resetlogs, runs the SQL
     * statements, and last hands every file to the OS account.
     */
    private void makeClone(BackupOperationCycle backup, DatabaseSpecificationType spec, DatabaseInstanceContainer clone,
            ConnectionInfo connection, DatabaseSession databaseSession, HostSession hostSession) {
        List<String> files = new ArrayList<String>();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        // Only parameters that have a value and are not marked default are set. A parameter
        // flagged default, or one with no value, is left for the instance to choose.
        for (DatabaseSpecificationType.Parameters.Parameter parameter : spec.getParameters().getParameterList()) {
            if (!parameter.isSetDefault() && parameter.isSetValue()) {
                parameters.put(parameter.getName(), parameter.getValue());
            }
        }
        List<String> controlFiles = new ArrayList<String>();
        spec.getControlfiles().getFileList().forEach(file -> controlFiles.add(file.getStringValue()));
        // These two entries are put after the loop, so any db_name or control_files in the
        // specification is overridden. For example, control files a and b give "a,b".
        parameters.put("db_name", newSid);
        parameters.put("control_files", String.join(",", controlFiles));
        List<OracleDatabaseInstance.DataFile> dataFiles = new ArrayList<OracleDatabaseInstance.DataFile>();
        // Each backup data file is mapped to the path where the connection exposes it, keeping its
        // file number and tablespace. The control file and the clone's file records use these
        // connected paths, not the backup's.
        for (FileContainer file : backup.getDatabaseInstanceContainer().filesSet(FileContainerType.DATA)) {
            String connected = connection.getConnectedFile(file.getName()).getPath();
            dataFiles.add(new OracleDatabaseInstance.DataFile(file.getFileNumber(), file.getTablespace(), connected));
            BackupOperation.recordFile(getRepository(), clone, new FileContainer(), FileContainerType.DATA, connected).setTablespace(file
                    .getTablespace());
            files.add(connected);
        }
        List<List<String>> logGroups = new ArrayList<List<String>>();
        // Each redo group becomes the list of its member paths in specification order. Only the
        // paths are used, and each member is recorded as a redo log file of the clone.
        for (DatabaseSpecificationType.Redologs.Redogroup group : spec.getRedologs().getRedogroupList()) {
            List<String> members = new ArrayList<String>();
            for (FileType member : group.getFileList()) {
                members.add(member.getStringValue());
                BackupOperation.recordFile(getRepository(), clone, new FileContainer(), FileContainerType.REDO_LOG, member
                        .getStringValue());
            }
            logGroups.add(members);
        }
        controlFiles.forEach(file -> BackupOperation.recordFile(getRepository(), clone, new FileContainer(), FileContainerType.CONTROL,
                file));
        // The try-with-resources closes the instance handle whether recovery succeeds or throws.
        // The new control file is built under the new SID over the connected data files and the
        // specification's log groups.
        try (OracleDatabaseInstance instance = OracleDatabaseInstance.create(new OracleEnvironment(newSid), parameters)) {
            instance.createControlFile(newSid, dataFiles, logGroups, false, true);
            // Automatic redo logs, up to the earliest consistent point, for the whole database.
            RecoveryTarget target = new RecoveryTarget(RedoLogDefinition.AUTOMATIC, RecoveryPoint.EARLIEST_CONSISTENT, null, null,
                    RecoveryScope.DATABASE, null);
            // The delegate gets copyId, parsed again as in doExecute, and recoverFromLocations as
            // given.
            RecoverOperationDelegate delegate = new RecoverOperationDelegate(getRepository(), getProfile(), cloneOpCycle, backup,
                    databaseSession, hostSession, clone, target, copyId == null ? null : Integer.valueOf(copyId), recoverFromLocations);
            beanFactory.autowireBean(delegate);
            // Recovery that does not report completion fails the clone, and doExecute then
            // destroys the instance and disconnects.
            if (!delegate.recoverDatabaseBatchByBatch(target)) {
                throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_CLONE_RECOVERY_INCOMPLETE, newSid));
            }
            // After recovery on a new control file, the database can only be opened with
            // resetlogs, which starts new online logs.
            instance.openResetlogs();
            // Statements run in specification order, one update each. One that throws a runtime
            // exception fails the clone, and doExecute then undoes it.
            if (spec.isSetSqlStatements()) {
                for (SqlStatementType statement : spec.getSqlStatements().getSqlStatementList()) {
                    instance.getJDBCTemplate().update(statement.getStringValue());
                }
            }
        }
        // Ownership changes after the instance handle is closed. The list grows from the data
        // files to the control files and every redo member. Without an OS account in the
        // specification, ownership is left as it is.
        if (spec.isSetOracleOsAccount()) {
            files.addAll(controlFiles);
            logGroups.forEach(files::addAll);
            giveFiles(files, spec.getOracleOsAccount().getUsername().getStringValue(), spec.getOracleOsAccount().getGroup()
                    .getStringValue());
        }
    }

    /**
     * Makes the OS account of the specification the owner of the clone's files.
     */
    private static void giveFiles(List<String> files, String user, String group) {
        try {
            // User and group are looked up again for each file. An unknown name throws
            // UserPrincipalNotFoundException, an IOException, which becomes an OperationException.
            // Files changed before the failure stay changed.
            UserPrincipalLookupService users = java.nio.file.FileSystems.getDefault().getUserPrincipalLookupService();
            for (String file : files) {
                Files.setOwner(new File(file).toPath(), users.lookupPrincipalByName(user));
                Files.getFileAttributeView(new File(file).toPath(), PosixFileAttributeView.class).setGroup(users.lookupPrincipalByGroupName(
                        group));
            }
        } catch (IOException e) {
            throw new OperationException(e);
        }
    }

    @Override
    protected String getHistoryOperationName() {
        // Read from the configuration property history.enable.clone. It is null if that property
        // is not set.
        return ConfigManager.getConfigManager().getProperties().getProperty("history.enable.clone");
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_OPERATION_NAME);
    }
}

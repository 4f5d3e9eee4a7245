/*
 * Mounts a stored backup on a host by connecting its snapshot storage through a host session and
 * recording the mount in the repository. Construction stores the raw target host and copy id,
 * validate() normalises them, and assertRunnableOnLocalhost() checks host and operating-system
 * compatibility. doExecute() then runs doMount(), which checks the backup's state before
 * connecting. doMount() records the mounted backup, the connect mappings and the connection on the
 * current manage operation cycle, and marks the mount active only after the connect succeeds.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.platform.OperatingSystem;
import com.soltevo.common.util.ConfigBundle;
import com.soltevo.common.util.ConfigProperty;
import com.soltevo.common.util.StringUtils;
import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersion;
import com.soltevo.snapfile.api.ConnectResult;
import com.soltevo.snapfile.api.SpaceReservation;
import com.soltevo.snapfile.api.connect.mapping.ConnectMappings;
import com.soltevo.snapfile.serialization.ConnectMappingsSerializer;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * ManageMountOperation mounts a backup.
 */
public class ManageMountOperation extends ManageOperation<SnapManagerResult> {
    private static final NALogger logger = NALogger.getLogger(ManageMountOperation.class);

    // the target host to mount the backup on
    private String targetHostName;
    /**
     * Whether the backup is mounted from secondary storage; validate() may force this to true when
     * a copy id is supplied.
     */
    private boolean isFromSecondary;
    /**
     * Raw copy id text as passed in; parsed into copyId by validate().
     */
    private String copyIdString;
    /**
     * Parsed copy id; after validate() it is non-null only when isFromSecondary is true.
     */
    private Integer copyId;

    @Autowired
    @Qualifier("applicationConfigBundle")
    private ConfigBundle configBundle;

    @Autowired
    private OperatingSystem operatingSystem;

    @Autowired
    private ConnectMappingsSerializer connectMappingsSerializer;

    @Autowired
    private BackupDatasetUtils backupDatasetUtils;

    public ManageMountOperation(SnapManagerSession snapManagerSession, String profileName, String targetOperationLabel, String scope,
            OperationId targetOperationId, String hostName, boolean isFromSecondary, String copyId) {
        // Passes false as the force flag, so a mount is never recorded as forced.
        super(snapManagerSession, profileName, targetOperationLabel, scope, targetOperationId, false);
        this.targetHostName = hostName;
        this.isFromSecondary = isFromSecondary;
        this.copyIdString = copyId;
    }

    @Override
    public void validate() {
        // validate that id and label are not both given
        super.validate();

        // validate (one or the other) existence of id/label
        validateLabelOrId ();

        // An empty host name becomes null so later code only tests for null; null means the target
        // database's own host is used (see assertRunnableOnLocalhost).
        if (StringUtils.isEmpty(targetHostName)) {
            targetHostName = null;
        }

        // A copy id implies a secondary mount: for example "5" with isFromSecondary false yields
        // copyId 5 and isFromSecondary true. Non-numeric text makes the Integer constructor throw
        // NumberFormatException.
        if (StringUtils.isEmpty(copyIdString)) {
            this.copyId = null;
        } else {
            this.copyId = new Integer(copyIdString);
            this.isFromSecondary = true;
        }

        // Keeps the invariant that a copy id is only passed to the connect for secondary mounts.
        if (!this.isFromSecondary) {
            this.copyId = null;
        }
    }

    @Override
    protected SnapManagerResult doExecute() {
        doMount();

        return constructGoodResult();
    }

    private void doMount() {
        // Resolves the backup by the id or label that validate() required, then rejects a missing
        // or unusable cycle before any state checks.
        BackupOperationCycle backupOperationCycle = lookupBackupOperationCycle();
        validateRequiredOperationCycle(backupOperationCycle);

        // A backup can have only one active mount at a time, so a second mount of the same backup
        // fails here.
        ManageOperationCycle mountedBy = backupOperationCycle.getActiveMountedBy();
        if (mountedBy != null) {
            String error = logger.error(MsgKey.PROCESS_OPERATION_MANAGE_BACKUP_ALREADY_MOUNTED,
                    new Object[]{backupOperationCycle.getId()});
            throw new OperationException(error);
        }

        // A freed backup can still be mounted, but only from secondary; a primary mount of it is
        // refused.
        if (backupOperationCycle.getIsFree() && !isFromSecondary) {
            String error = logger.error(MsgKey.PROCESS_COMMON_BACKUP_FREED,
                    new Object[]{this.getName(), backupOperationCycle.getId()});
            throw new OperationException(error);
        }

        if (isFromSecondary) {
            // Error if we are mounting a non-protected entity from secondary
            if (backupOperationCycle.getProtectionState().isNotRequested()) {
                throw new OperationException(logger.error(MsgKey.PROCESS_COMMON_BACKUP_NOT_PROTECTED));
            }

            // Confirms the backup exists on secondary storage, using the specific copy when copyId
            // is set.
            backupDatasetUtils.assertBackupIsOnSecondary(backupOperationCycle, this.copyId);
        }

        // Opened only after all repository checks pass, so a rejected mount never opens a host
        // session.
        HostSession hostSession = getSessionManager().openHostSession(getProfile());

        // mount all files except parameter, redo log, control and temporary files
        Set<FileContainer> filesToMount = new HashSet<FileContainer>();
        DatabaseInstanceContainer database = backupOperationCycle.getDatabaseInstanceContainer();
        for (FileContainer fileContainer : database.filesSet()) {
            // Only datafile-like containers are connected; for example parameter, redo log,
            // control and temporary files are all skipped.
            if (!fileContainer.getType().isParameter() && !fileContainer.getType().isRedoLog() && !fileContainer.getType().isControl()
                    && !fileContainer.getType().isTemporary()) {
                filesToMount.add(fileContainer);
            }
        }

        // record the backup being mounted
        this.getManageOpCycle().setBackupMounted(backupOperationCycle);

        // Retrieve the connect mappings - may be null
        ConnectMappings connectMappingsUsed = backupOperationCycle.getConnectMappingsUsed() != null ? (ConnectMappings) connectMappingsSerializer
                .read(backupOperationCycle.getConnectMappingsUsed().getConnectMappingsXml()) : null;

        // Reuses the mappings stored by an earlier mount when present (null otherwise). The
        // connect uses no space reservation and passes the secondary flag and copy id normalised
        // by validate().
        ConnectResult connectResult = hostSession.performConnect(backupOperationCycle.getSnapPointGroup().getTypedArtifact(), filesToMount,
                connectMappingsUsed, SpaceReservation.NO, this.isFromSecondary, this.copyId, true);

        // save the XML version of connect mappings used
        if (backupOperationCycle.getConnectMappingsUsed() == null) {
            // The first successful mount stores the mappings it produced, so later mounts of this
            // backup read and reuse the same mappings.
            String connectMappingsXMLString = connectMappingsSerializer.write(connectResult.getConnectMappings());

            this.getRepositoryFactory().hostFactory.newConnectMappingsContainerInstance(backupOperationCycle, connectMappingsXMLString);
        }

        // record the connection of this mount
        this.getRepositoryFactory().hostFactory.newConnectionInstance(getManageOpCycle(), connectResult.getConnectionArtifact().getOpaque());

        // Set last, so the mount is marked active only when the connect and both repository
        // records have succeeded.
        this.getManageOpCycle().setIsMountActive(true);
    }

    /**
     * Config switch that turns an OS mismatch from an error into a warning; defaults to false, so
     * a mismatch fails unless configured otherwise.
     */
    private static final ConfigProperty<Boolean> ALLOW_OS_MISMATCH = ConfigProperty.booleanProperty(
            "process.operation.mount.allowOsMismatch", false);

    @Override
    public void assertRunnableOnLocalhost() throws RemoteException {
        // With an explicit target host, that host must be the local one, and its OS must match the
        // OS recorded for the backed-up database.
        if (targetHostName != null) {
            // the operation must run on the target host
            if (!Utils.isLocalhost(targetHostName)) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_OPERATION_NOT_RUNNABLE_ON_HOST_EXPECTED_HOST,
                        new Object[]{Utils.getLocalHostName(), targetHostName}));
            }

            // trap error on operating system mismatch
            BackupOperationCycle backupOperationCycle = lookupBackupOperationCycle();
            DatabaseInstanceContainer databaseInstanceContainer = backupOperationCycle.getDatabaseInstanceContainer();

            MsgKey mismatchErrorKey = MsgKey.PROCESS_OPERATION_MOUNT_OS_MISMATCH;
            // Cycles created by versions older than V2_1 use a message saying the OS was not
            // recorded, because their platform fields may not hold the real values.
            if (databaseInstanceContainer.getForCycle().getSmoVersionObject().compareTo(SmoVersion.V2_1, 3) < 0) {
                mismatchErrorKey = MsgKey.PROCESS_OPERATION_MOUNT_OS_NOT_RECORDED;
            }

            // Any difference in platform, version or architecture counts as a mismatch; all three
            // must be equal to pass silently.
            if (!operatingSystem.getPlatform().equals(databaseInstanceContainer.getPlatform())
                    || !operatingSystem.getVersion().equals(databaseInstanceContainer.getPlatformVersion())
                    || !operatingSystem.getArch().equals(databaseInstanceContainer.getPlatformArch())) {
                // fail unless a mismatch is allowed by configuration
                if (!ALLOW_OS_MISMATCH.lookup(configBundle)) {
                    throw new OperationException(MessageBundle.localizeMessage(
 mismatchErrorKey, new Object[]{databaseInstanceContainer.getPlatform(), databaseInstanceContainer
                            .getPlatformVersion(), databaseInstanceContainer.getPlatformArch(), operatingSystem.getPlatform(),
                            operatingSystem.getVersion(), operatingSystem.getArch()}));
                } else {
                    // The mismatch is allowed by configuration, so only a warning with both OS
                    // descriptions is logged and the mount goes ahead.
                    logger.warn(mismatchErrorKey, new Object[]{databaseInstanceContainer.getPlatform(), databaseInstanceContainer.getPlatformVersion(),
                            databaseInstanceContainer.getPlatformArch(), operatingSystem.getPlatform(), operatingSystem.getVersion(),
                            operatingSystem.getArch()});
                }
            }
        } else {
            // target database must be on this host
            assertTargetDbIsOnLocalhost();
        }
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.MOUNT;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_MANAGE_MOUNT_OPERATION_NAME);
    }
}

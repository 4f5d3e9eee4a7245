/*
 * Unmounts a mounted backup. doExecute finds the backup cycle and its active mount, records the
 * backup on this manage cycle, and asks a host session for the profile to disconnect the mount's
 * connection. It then marks the mount inactive. assertRunnableOnLocalhost requires the call to run
 * on the host that ran the mount, when a mount is active. With force, a failed disconnect is
 * logged as a warning and the mount is still marked inactive.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Unmounts a mounted backup on the host that mounted it: its connection is undone and the mount
 * is no longer active; with force, the mount ends even when its storage is gone.
 */
public class ManageUnmountOperation extends ManageOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(ManageUnmountOperation.class);

    public ManageUnmountOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, String scope,
            OperationId backupId, boolean isForce) {
        super(snapManagerSession, profileName, backupLabel, scope, backupId, isForce);
    }

    @Override
    public void validate() {
        super.validate();
        validateLabelOrId();
    }

    @Override
    public void assertRunnableOnLocalhost() {
        // With no active mount there is no host to check here; doExecute then refuses the backup
        // as not mounted.
        ManageOperationCycle mount = lookupBackupOperationCycle().getActiveMountedBy();
        if (mount != null) {
            assertOperationWasRunUponLocalhost(new OperationId(mount.getId()), null);
        }
    }

    @Override
    protected SnapManagerResult doExecute() {
        BackupOperationCycle backup = lookupBackupOperationCycle();
        ManageOperationCycle mount = backup.getActiveMountedBy();
        if (mount == null) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_MANAGE_BACKUP_NOT_MOUNTED, backup.getLabel(), backup.getId()));
        }
        // The backup is set on this cycle before the disconnect, so it stays set even when the
        // disconnect fails and the exception propagates.
        getManageOpCycle().setBackupMounted(backup);
        try {
            getSessionManager().openHostSession(getProfile()).performDisconnect(mount.getConnection().getTypedArtifact());
        } catch (RuntimeException e) {
            if (!isForce()) {
                throw e;
            }
            logger.warn(MsgKey.PROCESS_OPERATION_MANAGE_UNMOUNT_FORCED, backup.getLabel(), e.getMessage());
        }
        // Reached after a successful or a forced disconnect; a later unmount of the same backup
        // then finds no active mount and is refused.
        mount.setIsMountActive(false);
        return constructGoodResult();
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.UNMOUNT;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_MANAGE_UNMOUNT_OPERATION_NAME);
    }
}

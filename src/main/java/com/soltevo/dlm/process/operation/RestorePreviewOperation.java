/*
 * Runs every check of RestoreOperation, but isPreview returns true, so doExecute only lists the
 * sorted files with the whole-volume choice. It opens no database session, runs no plugins and
 * gives no history name.
 */
package com.soltevo.dlm.process.operation;

import java.util.Set;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.RecoveryType;
import com.soltevo.dlm.api.soap.RestoreFromSecondaryInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.ui.facade.SmVolumeRestoreMode;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Tells what a restore would do, changing nothing: which files it would restore, and whether by
 * whole volumes; it refuses what the restore would refuse.
 */
public class RestorePreviewOperation extends RestoreOperation {

    /**
     * Takes the same arguments as a restore so that the very request a restore would get can be
     * previewed; force and the task specification are passed on, though the preview path never
     * uses them.
     */
    public RestorePreviewOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, OperationId backupId,
            Set<String> restoreFiles, Set<String> restoreTablespaces, boolean isControlfiles, RecoveryType recoveryType, boolean isComplete,
            String restoreSpecXml, boolean isForced, RestoreFromSecondaryInfo restoreFromSecondaryInfo, SmVolumeRestoreMode volumeRestoreMode,
            String taskSpecXml) {
        super(snapManagerSession, profileName, backupLabel, backupId, restoreFiles, restoreTablespaces, isControlfiles, recoveryType,
                isComplete, restoreSpecXml, isForced, restoreFromSecondaryInfo, volumeRestoreMode, taskSpecXml);
    }

    @Override
    protected boolean isPreview() {
        return true;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_RESTORE_PREVIEW_OPERATION_NAME);
    }
}

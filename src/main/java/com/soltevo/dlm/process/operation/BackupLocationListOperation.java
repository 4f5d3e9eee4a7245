/*
 * Looks up a backup by id or label in the profile, asks BackupDatasetUtils for its locations, and
 * returns the non-primary ones as copy id and node name, under this operation's id.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.BackupLocationInfo;
import com.soltevo.dlm.api.soap.BackupLocationListResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.BackupLocation;

/**
 * Lists the copies of a backup on secondary storage: copy id and storage node.
 */
public class BackupLocationListOperation extends ShowOperation<BackupLocationListResult> {

    @Autowired
    private BackupDatasetUtils backupDatasetUtils;

    public BackupLocationListOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, OperationId backupId) {
        super(snapManagerSession, profileName, backupLabel, backupId);
    }

    @Override
    protected BackupLocationListResult doExecute() {
        BackupLocationListResult result = new BackupLocationListResult();
        result.setOperationId(getOperationId());
        // The list starts empty so a backup with only a primary location yields an empty list, not
        // null.
        result.setBackupLocations(new ArrayList<BackupLocationInfo>());
        // lookupRequiredOperationCycle is given both the id and the label held by ShowOperation;
        // which one applies is up to it.
        for (BackupLocation location : backupDatasetUtils.getBackupLocations(lookupRequiredOperationCycle(BackupOperationCycle.class, id,
                label, getProfile(), null))) {
            // The primary location is the backup itself rather than a copy, so it is left out.
            if (!location.isPrimary()) {
                BackupLocationInfo info = new BackupLocationInfo();
                info.setBackupCopyId(location.getBackupCopyId());
                info.setNodeName(location.getNodeName());
                result.getBackupLocations().add(info);
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKUP_LOCATION_LIST_OPERATION_NAME);
    }
}

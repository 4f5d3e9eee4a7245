/*
 * Builds the BackupInfo for one backup of a profile, found by label or id and limited to a
 * database scope. The basic info comes from the builder that the backup list operation shares,
 * called with true. When the backup has a database instance container, a DatabaseInfo is built
 * from that container and attached, and the container's checkpoint and end-backup SCNs are added
 * to it.
 */
package com.soltevo.dlm.process.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.BackupInfo;
import com.soltevo.dlm.api.soap.DatabaseInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Shows a backup: its record, refreshed from the storage, with the files it holds.
 */
public class BackupShowOperation extends ShowOperation<BackupInfo> {

    private final DatabaseOperationScope scope;

    @Autowired
    private BackupDatasetUtils backupDatasetUtils;

    public BackupShowOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, OperationId backupId,
            String scope) {
        super(snapManagerSession, profileName, backupLabel, backupId);
        // The scope string is converted once, here, and that same value is used for the lookup.
        this.scope = DatabaseOperationScope.fromString(scope);
    }

    @Override
    protected BackupInfo doExecute() {
        BackupOperationCycle backup = lookupRequiredOperationCycle(BackupOperationCycle.class, id, label, getProfile(), scope);
        BackupInfo info = BackupListOperation.createBasicBackupInfo(backupDatasetUtils, getOperationId(), backup, true);
        // A backup with no database instance container is returned without any database info.
        if (backup.getDatabaseInstanceContainer() != null) {
            // The DatabaseInfo is built from the stored container with no live session, so it
            // describes the database as recorded with the backup.
            DatabaseInfo database = ProfileMapper.createDatabaseInfo(backup.getDatabaseInstanceContainer(), null);
            database.setCheckpointScn(backup.getDatabaseInstanceContainer().getCheckpointScn());
            database.setEndBackupScn(backup.getDatabaseInstanceContainer().getEndBackupScn());
            info.setDatabaseInfo(database);
        }
        return info;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKUP_SHOW_OPERATION_NAME);
    }
}

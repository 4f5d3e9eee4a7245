/*
 * Refreshes the repository records of the given backups of a profile against the storage, one at a
 * time, and then returns a result with code zero. Each id is looked up as a backup operation cycle
 * of the profile and passed to the backup dataset utilities for the refresh. A null id collection
 * is turned into an empty list, so the loop does nothing and the zero result still comes back.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Brings backups of a profile in line with the storage: their protection and whether they are
 * freed.
 */
public class BackupRefreshOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final Collection<OperationId> backupIds;

    @Autowired
    private BackupDatasetUtils backupDatasetUtils;

    public BackupRefreshOperation(SnapManagerSession snapManagerSession, String profileName, Collection<OperationId> backupIds) {
        super(snapManagerSession, profileName);
        // A null collection becomes an empty list, so doExecute never has to check for null.
        this.backupIds = backupIds == null ? new ArrayList<OperationId>() : backupIds;
    }

    @Override
    public void validate() {
    }

    @Override
    protected SnapManagerResult doExecute() {
        for (OperationId backupId : backupIds) {
            // The label and scope are passed as null, so each backup is found by its id within the
            // profile alone.
            backupDatasetUtils.refreshBackupInRepository(lookupRequiredOperationCycle(BackupOperationCycle.class, backupId, null, getProfile(),
                    null));
        }
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKUP_REFRESH_OPERATION_NAME);
    }
}

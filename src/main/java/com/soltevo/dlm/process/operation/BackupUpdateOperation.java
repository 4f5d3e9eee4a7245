/*
 * Changes a backup's retention class and comment in the repository and commits the change. Any
 * value passed as null leaves the stored value unchanged. Validation adds a check that a label or
 * id is given on top of the checks that ManageOperation makes.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Changes a backup's retention class and comment, those given.
 */
public class BackupUpdateOperation extends ManageOperation<SnapManagerResult> {

    private final RetentionClass retentionClass;
    private final String comment;

    public BackupUpdateOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, OperationId backupId,
            RetentionClass retentionClass, String scope, String comment) {
        super(snapManagerSession, profileName, backupLabel, scope, backupId, false);
        this.retentionClass = retentionClass;
        this.comment = comment;
    }

    @Override
    public void validate() {
        super.validate();
        validateLabelOrId();
    }

    @Override
    protected SnapManagerResult doExecute() {
        BackupOperationCycle backup = lookupBackupOperationCycle();
        // Null means keep the current value. For example, retentionClass null with comment ""
        // clears the comment but leaves the class as it was, because an empty string is not null.
        if (retentionClass != null) {
            backup.setRetentionClass(retentionClass);
        }
        if (comment != null) {
            backup.setComments(comment);
        }
        // Both setter changes are written together in this one commit, before the good result is
        // built.
        getRepository().commit();
        return constructGoodResult();
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.UPDATE_BACKUP;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKUP_UPDATE_OPERATION_NAME);
    }
}

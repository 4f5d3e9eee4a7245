/*
 * Looks the clone up by label or id within the profile and copies its record into a CloneInfo,
 * then adds this operation's id.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.CloneInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Shows a clone of a profile, named by label or id.
 */
public class CloneShowOperation extends ShowOperation<CloneInfo> {

    public CloneShowOperation(SnapManagerSession snapManagerSession, String profileName, String cloneLabel, OperationId cloneId) {
        super(snapManagerSession, profileName, cloneLabel, cloneId);
    }

    @Override
    protected CloneInfo doExecute() {
        // No operation scope is required for the lookup.
        CloneInfo info = createCloneInfo(lookupRequiredOperationCycle(CloneOperationCycle.class, id, label, getProfile(), null));
        info.setOperationId(getOperationId());
        return info;
    }

    /**
     * Static and package-visible, so it needs no operation instance. A missing instance container
     * gives no SID, a missing source backup gives no backup id or label, and a missing status
     * gives none. The other fields are copied as they are.
     */
    static CloneInfo createCloneInfo(CloneOperationCycle clone) {
        CloneInfo info = new CloneInfo();
        info.setCloneId(clone.getId());
        info.setLabel(clone.getLabel());
        info.setComment(clone.getComments());
        info.setSid(clone.getDatabaseInstanceContainer() == null ? null : clone.getDatabaseInstanceContainer().getName());
        info.setHostName(clone.getHostRunUpon());
        if (clone.getClonedFrom() != null) {
            info.setBackupId(clone.getClonedFrom().getId());
            info.setBackupLabel(clone.getClonedFrom().getLabel());
        }
        info.setStatus(clone.getStatus() == null ? null : clone.getStatus().name());
        info.setStartDate(clone.getStartDate());
        info.setEndDate(clone.getEndDate());
        info.setSplit(clone.isSplit());
        return info;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_SHOW_OPERATION_NAME);
    }
}

/*
 * Deletes entries of a profile's operation history, all or none. validate requires at least one
 * id. doExecute queries the profile's entries whose operation id is among the requested raw ids
 * and removes each found id from the request list. If any ids are left, it fails naming them; only
 * when every id matched are the entries deleted.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Deletes entries of a profile's operation history by their operations' ids.
 */
public class OperationHistoryDeleteOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final OperationId[] operationIds;

    public OperationHistoryDeleteOperation(SnapManagerSession snapManagerSession, String profileName, OperationId[] operationIds) {
        super(snapManagerSession, profileName);
        // A null array becomes empty, so validate reports the missing ids instead of failing on
        // length.
        this.operationIds = operationIds == null ? new OperationId[0] : operationIds;
    }

    @Override
    public void validate() {
        if (operationIds.length == 0) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_LABEL_OR_ID_REQUIRED));
        }
    }

    @Override
    protected SnapManagerResult doExecute() {
        List<String> ids = new ArrayList<String>();
        for (OperationId id : operationIds) {
            ids.add(id.getRawId());
        }
        List<OperationHistory> entries = getRepository().getSession().createQuery("from OperationHistory h where h.forProfile = :profile"
                + " and h.operationId in (:ids)", OperationHistory.class).setParameter("profile", getProfile()).setParameterList("ids", ids)
                .list();
        // List.remove(Object) drops one occurrence per found entry. With ids A, A, B and one entry
        // each for A and B, one A is left and the operation fails, so a repeated id is rejected.
        entries.forEach(entry -> ids.remove(entry.getOperationId()));
        if (!ids.isEmpty()) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_ENTRY_NOT_FOUND, ids, getProfileName()));
        }
        // Reached only when every requested id matched an entry of this profile.
        entries.forEach(getRepository()::delete);
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_DELETE_OPERATION_NAME);
    }
}

/*
 * Fetches one history entry of a profile, with its log, by label or id. validate runs
 * ValidationUtils' label-or-id and not-both checks. doExecute queries the profile's entries
 * matching either key and wraps the first match in a one-element list. When nothing matches, it
 * fails with a message naming the key that was given.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.HistoryListResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Shows one entry of a profile's operation history, by the operation's label or id, with its log.
 */
public class HistoryOperationShowOperation extends NonOpCycleOperation<HistoryListResult> {

    private final String label;
    private final OperationId id;

    public HistoryOperationShowOperation(SnapManagerSession snapManagerSession, String profileName, String operationLabel,
            OperationId operationId) {
        super(snapManagerSession, profileName);
        // Empty values become null, which doExecute binds as null for the key that was not given.
        this.label = Utils.isEmpty(operationLabel) ? null : operationLabel;
        this.id = Utils.isEmpty(operationId) ? null : operationId;
    }

    @Override
    public void validate() {
        ValidationUtils.validateLabelOrId(label, id);
        ValidationUtils.validateNotLabelAndId(label, id);
    }

    @Override
    protected HistoryListResult doExecute() {
        // The key not given is bound as null, and h.x = null is never true in the query, so only
        // the given key can match. The query has no ordering, so with several matches found.get(0)
        // is whichever comes back first.
        List<OperationHistory> found = getRepository().getSession().createQuery("from OperationHistory h where h.forProfile = :profile"
                + " and (h.operationId = :id or h.label = :label)", OperationHistory.class).setParameter("profile", getProfile())
                .setParameter("id", id == null ? null : id.getRawId()).setParameter("label", label).list();
        if (found.isEmpty()) {
            // label == null ? id : label names the key that was actually searched for.
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_ENTRY_NOT_FOUND, label == null ? id
                    : label, getProfileName()));
        }
        HistoryListResult result = new HistoryListResult();
        result.setOperationId(getOperationId());
        // List.of is immutable, so the entry is copied into an ArrayList, giving the result a
        // modifiable list.
        result.setHistoryOperations(new ArrayList<>(List.of(HistoryTarget.info(found.get(0), true))));
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_OPERATION_SHOW_OPERATION_NAME);
    }
}

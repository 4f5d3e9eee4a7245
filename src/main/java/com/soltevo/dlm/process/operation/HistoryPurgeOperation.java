/*
 * Applies the stored retention settings to existing history entries and reports how many were
 * dropped. For each target profile it picks the operation names to purge: the one in
 * historyOperationInfo, or every distinct name the profile has entries for. It calls
 * HistoryUtils.purge for each name and puts the total in a localized message in the result's log.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.HistoryOperationInfo;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Drops the operation history entries that profiles' history settings no longer keep: of the
 * operation the request names, or of all operations.
 */
public class HistoryPurgeOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final HistoryTarget target;
    private final HistoryOperationInfo historyOperationInfo;

    public HistoryPurgeOperation(SnapManagerSession snapManagerSession, String[] profileNames, boolean allProfiles,
            RepositoryConnectionInfo repoInfo, HistoryOperationInfo historyOperationInfo) {
        // The profile name is null because the target profiles come from HistoryTarget, not from
        // the base class.
        super(snapManagerSession, null);
        this.target = new HistoryTarget(profileNames, allProfiles, repoInfo);
        this.historyOperationInfo = historyOperationInfo;
    }

    @Override
    protected boolean wantsRepository() {
        return true;
    }

    @Override
    protected RepositoryDescriptor locateRepository() {
        return target.locate(getSnapManagerSession());
    }

    /**
     * Nothing is checked here. HistoryTarget.locate rejects a request that gives neither a
     * repository nor a profile name.
     */
    @Override
    public void validate() {
    }

    @Override
    protected SnapManagerResult doExecute() {
        int dropped = 0;
        for (Profile profile : target.profiles(getRepositoryManager())) {
            List<String> names = new ArrayList<String>();
            // Only the operation name is read from historyOperationInfo.
            if (historyOperationInfo != null && historyOperationInfo.getOperationName() != null) {
                names.add(historyOperationInfo.getOperationName());
            } else {
                // Names are taken from the stored entries, so operations without a setting are
                // found as well. Since purge keeps nothing without a setting, all of their entries
                // are dropped.
                names.addAll(getRepository().getSession().createQuery("select distinct h.operationName from OperationHistory h"
                        + " where h.forProfile = :profile", String.class).setParameter("profile", profile).list());
            }
            for (String name : names) {
                dropped += HistoryUtils.purge(getRepository(), profile, name);
            }
        }
        List<String> log = new ArrayList<String>();
        // Example: dropping 4 entries for one profile and 3 for another reports 7.
        log.add(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_PURGED, dropped));
        return new SnapManagerResult(0, null, log, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_PURGE_OPERATION_NAME);
    }
}

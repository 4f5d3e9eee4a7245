/*
 * Deletes history settings, and the entries they kept, for the target profiles. For each profile
 * it walks the settings and handles each one whose operation name was asked for, or every setting
 * when no names are given. It removes the setting from the profile's set, deletes it, and purges
 * that operation's entries. With the setting gone, purge keeps none and drops them all.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileHistory;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Stops profiles from keeping history of operations (of all, when none is named), and drops the
 * entries they kept.
 */
public class HistoryRemoveOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final HistoryTarget target;
    private final String[] operationNames;

    public HistoryRemoveOperation(SnapManagerSession snapManagerSession, String[] profileNames, boolean allProfiles,
            RepositoryConnectionInfo repoInfo, String[] operationNames) {
        super(snapManagerSession, null);
        this.target = new HistoryTarget(profileNames, allProfiles, repoInfo);
        this.operationNames = operationNames;
    }

    @Override
    protected boolean wantsRepository() {
        return true;
    }

    @Override
    protected RepositoryDescriptor locateRepository() {
        return target.locate(getSnapManagerSession());
    }

    @Override
    public void validate() {
    }

    @Override
    protected SnapManagerResult doExecute() {
        for (Profile profile : target.profiles(getRepositoryManager())) {
            // Iterates over a copy because the loop removes from the profile's set. Iterating the
            // set itself while removing could throw ConcurrentModificationException.
            for (ProfileHistory setting : new ArrayList<ProfileHistory>(profile.getProfileHistorySet())) {
                List<String> names = operationNames == null || operationNames.length == 0 ? null : Arrays.asList(operationNames);
                if (names == null || names.contains(setting.getOperationName())) {
                    // Removal from the set must come before purge: HistoryUtils.settingFor reads
                    // the set, and a setting still in it would keep entries.
                    profile.getProfileHistorySet().remove(setting);
                    getRepository().delete(setting);
                    HistoryUtils.purge(getRepository(), profile, setting.getOperationName());
                }
            }
        }
        // No log lines are returned, unlike purge, which reports a count.
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_REMOVE_OPERATION_NAME);
    }
}

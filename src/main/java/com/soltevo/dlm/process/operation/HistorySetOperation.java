/*
 * Creates or updates a retention setting for each target profile and each named operation, saves
 * it, and purges the entries it no longer keeps. validate requires at least one operation name, a
 * retention info and a retention class. The not-enabled name instead deletes all of the profile's
 * settings and moves on to the next name.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.HistoryRetentionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileHistory;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Sets how much operation history profiles keep of operations, and drops what they no longer keep.
 */
public class HistorySetOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final HistoryTarget target;
    private final String[] operationNames;
    private final HistoryRetentionInfo retention;

    public HistorySetOperation(SnapManagerSession snapManagerSession, String[] profileNames, boolean allProfiles,
            RepositoryConnectionInfo repoInfo, String[] operationNames, HistoryRetentionInfo historyRetentionInfo) {
        super(snapManagerSession, null);
        this.target = new HistoryTarget(profileNames, allProfiles, repoInfo);
        this.operationNames = operationNames;
        this.retention = historyRetentionInfo;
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
        // A missing retention info is reported with the same "operation" field message as missing
        // names.
        if (operationNames == null || operationNames.length == 0 || retention == null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_EMPTY, "operation"));
        }
        ValidationUtils.assertFieldNotEmpty(retention.getRetentionClass(), "retention class");
    }

    @Override
    protected SnapManagerResult doExecute() {
        for (Profile profile : target.profiles(getRepositoryManager())) {
            for (String operationName : operationNames) {
                // The not-enabled name deletes every setting of the profile, not just one, and no
                // purge runs for it. Names listed after it in the same request create settings
                // again.
                if (HistoryUtils.isNotEnabled(operationName)) {
                    // Each setting is deleted before clear empties the set. Clearing first would
                    // leave nothing to delete.
                    profile.getProfileHistorySet().forEach(getRepository()::delete);
                    profile.getProfileHistorySet().clear();
                    continue;
                }
                // Looks up the existing setting by name, so repeating a request updates that
                // setting instead of adding a second one.
                ProfileHistory setting = profile.getProfileHistorySet().stream().filter(history -> history.getOperationName()
                        .equals(operationName)).findFirst().orElse(null);
                if (setting == null) {
                    setting = new ProfileHistory();
                    setting.setForProfile(profile);
                    setting.setOperationName(operationName);
                    // The new setting is added to the profile's set before purge runs, because
                    // HistoryUtils.settingFor reads that set.
                    profile.getProfileHistorySet().add(setting);
                }
                // Example from HistoryUtils.isKept: Daily with count 7 keeps entries started
                // within the last 7 days. A class other than Daily, Weekly or Monthly, such as
                // Count, with 7 keeps the 7 newest.
                setting.setRetentionClass(retention.getRetentionClass());
                setting.setCount(retention.getCount());
                getRepository().save(setting);
                // Purging right after the save applies a lowered count or shorter period to
                // existing entries at once.
                HistoryUtils.purge(getRepository(), profile, operationName);
            }
        }
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_SET_OPERATION_NAME);
    }
}

/*
 * Stores a repository's single summary notification record from the values given, creating the
 * record when none exists. The operation is tied to a repository named by name and user, which
 * locateRepository resolves through NotificationSettingsOperation, rather than to a profile.
 * validate checks the inputs and confirms that every listed profile exists in that repository.
 * doExecute then overwrites the record's fields and saves it.
 */
package com.soltevo.dlm.process.operation;

import java.util.Arrays;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ScheduleTime;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.schedule.SummaryNotification;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Sets a repository's summary notification: whether it is sent, to whom, with which subject, at
 * which time of the day, about which profiles and for which host. The server's scheduler sends it.
 */
public class SummaryNotificationOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final String repoName;
    private final String repoUser;
    private final boolean isActive;
    private final String emailAddress;
    private final String subjectPattern;
    private final ScheduleTime scheduleTime;
    private final String[] profiles;
    private final String notificationHost;

    public SummaryNotificationOperation(SnapManagerSession snapManagerSession, String repoName, String repoUser, boolean isActive,
            String emailAddress, String subjectPattern, ScheduleTime scheduleTime, String[] profiles, String notificationHost) {
        // A null profile name, since this operation concerns a repository rather than one of its
        // profiles.
        super(snapManagerSession, null);
        this.repoName = repoName;
        this.repoUser = repoUser;
        this.isActive = isActive;
        this.emailAddress = emailAddress;
        this.subjectPattern = subjectPattern;
        this.scheduleTime = scheduleTime;
        // A null array becomes empty, so validate and doExecute can loop over it, and the saved
        // record then lists no profiles.
        this.profiles = profiles == null ? new String[0] : profiles;
        this.notificationHost = notificationHost;
    }

    @Override
    protected boolean wantsRepository() {
        return true;
    }

    @Override
    protected RepositoryDescriptor locateRepository() {
        return NotificationSettingsOperation.repositoryOf(getSnapManagerSession(), repoName, repoUser);
    }

    @Override
    public void validate() {
        // An address and a time are required only for an active summary; an inactive one can be
        // saved without them.
        if (isActive) {
            ValidationUtils.assertFieldNotEmpty(emailAddress, "email");
            if (scheduleTime == null) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_EMPTY, "schedule time"));
            }
        }
        for (String profile : profiles) {
            // Every name is looked up, even for an inactive summary. The first unknown profile
            // stops the operation before anything is saved.
            if (getRepositoryManager().queryProfile(profile) == null) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_PROFILE_NOT_FOUND, profile));
            }
        }
    }

    @Override
    protected SnapManagerResult doExecute() {
        SummaryNotification summary = getRepositoryManager().processingQuery.querySummaryNotification();
        if (summary == null) {
            summary = new SummaryNotification();
        }
        summary.setActive(isActive);
        summary.setEmailAddress(emailAddress);
        summary.setSubjectPattern(subjectPattern);
        // Without a schedule time, the stored send hour and minute keep their earlier values, or a
        // new record's defaults.
        if (scheduleTime != null) {
            summary.setSendHour(scheduleTime.getHour());
            summary.setSendMinute(scheduleTime.getMinute());
        }
        summary.setNotificationHost(notificationHost);
        // Clearing before adding replaces the stored list outright, so afterwards it holds exactly
        // the given profiles and none kept from before.
        summary.getProfileNames().clear();
        summary.getProfileNames().addAll(Arrays.asList(profiles));
        // save commits when auto commit is on. For a record that was already loaded, that commit
        // also writes the field changes made above.
        getRepository().save(summary);
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SUMMARY_NOTIFICATION_OPERATION_NAME);
    }
}

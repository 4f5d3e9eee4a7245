/*
 * Sends a profile's notification mail when an operation ends. notifyProfile reads the notification
 * of the profile's current version and decides success from the cycle's status. It stops unless
 * profile alerts and the matching success or failure alert are on. It then reads the repository's
 * first mail settings row, builds the subject from the pattern and mails the success or failure
 * address. The return value tells whether a mail went out; missing settings only log a warning.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.NALogger;
import com.soltevo.common.mail.Mailer;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileNotification;
import com.soltevo.dlm.repository.schedule.NotificationSettings;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Mails a profile's notification about an operation that ended, from the repository's notification
 * settings: to the success or failure address when the profile alerts on that outcome. In the
 * subject, {profile}, {operation}, {label} and {status} stand for the operation's.
 */
public final class NotificationUtils {

    private static final NALogger logger = NALogger.getLogger(NotificationUtils.class);

    private NotificationUtils() {}

    /**
     * @return whether a mail was sent
     */
    public static boolean notifyProfile(Repository repository, Profile profile, String operationName, OperationCycle cycle) {
        ProfileNotification notification = profile.getCurrentVersion() == null ? null : profile.getCurrentVersion().getProfileNotification();
        // A cycle with no status counts as failed, so the failure alert settings decide.
        boolean success = cycle.getStatus() != null && cycle.getStatus().isSuccess();
        if (notification == null || !notification.getIsProfileAlert()
                || !(success ? notification.getIsSuccessAlert() : notification.getIsFailureAlert())) {
            return false;
        }
        NotificationSettings settings = repository.getSession().createQuery("from NotificationSettings", NotificationSettings.class)
                .setMaxResults(1).uniqueResult();
        if (settings == null) {
            logger.warn(MsgKey.PROCESS_OPERATION_NOTIFICATION_NOT_CONFIGURED, profile.getName());
            return false;
        }
        // Without a pattern the subject is "{operation} {status}: {profile}". For example,
        // operation Backup, a status printing as SUCCESS and profile P1 give "Backup SUCCESS: P1".
        // A null label appears as "null" through String.valueOf.
        String pattern = success ? notification.getSuccessSubjectPattern() : notification.getFailureSubjectPattern();
        String subject = (pattern == null ? "{operation} {status}: {profile}" : pattern).replace("{profile}", profile.getName())
                .replace("{operation}", operationName).replace("{label}", String.valueOf(cycle.getLabel()))
                .replace("{status}", String.valueOf(cycle.getStatus()));
        // Mailer failures are not caught here, so they reach the caller rather than producing a
        // false return.
        new Mailer(settings.getMailHost(), settings.getPort()).send(settings.getFromEmailAddress(), success
                ? notification.getSuccessEmailAddress() : notification.getFailureEmailAddress(), subject, operationName + " of profile "
                + profile.getName() + " (" + cycle.getId() + ") ended " + cycle.getStatus() + " on " + cycle.getHostRunUpon());
        return true;
    }
}

/*
 * Builds and mails a summary of a repository's operations since a given time. It opens its own
 * Repository from the descriptor and closes it on every path. It reads the summary notification
 * and one notification settings record, and sends nothing when either is missing or the summary is
 * inactive. The body lists the profiles in alphabetical order, each with the operation cycles
 * started at or after the time, oldest first.
 */
package com.soltevo.dlm.process.operation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeSet;

import com.soltevo.common.mail.Mailer;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.schedule.NotificationSettings;
import com.soltevo.dlm.repository.schedule.SummaryNotification;

/**
 * Mails a repository's summary notification: the operations of its profiles since a time, one
 * line each, from the repository's notification sender through its mail server. In the subject,
 * {date} stands for the day of the summary.
 */
public class SummaryNotificationMailer {

    /**
     * Sends the summary when it is active and the repository has notification settings.
     *
     * @return whether a mail was sent
     */
    public boolean send(RepositoryDescriptor repositoryDescriptor, Date since) {
        Repository repository = new Repository(repositoryDescriptor);
        try {
            SummaryNotification summary = repository.getRepositoryManager().processingQuery.querySummaryNotification();
            // setMaxResults(1) keeps uniqueResult from failing when several settings rows exist;
            // the first row returned is used.
            NotificationSettings settings = repository.getSession().createQuery("from NotificationSettings", NotificationSettings.class)
                    .setMaxResults(1).uniqueResult();
            if (summary == null || !summary.isActive() || settings == null) {
                return false;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StringBuilder body = new StringBuilder("Operations since " + format.format(since) + " (host "
                    + summary.getNotificationHost() + "):\n");
            // The TreeSet sorts the profile names and drops duplicates, so each profile is listed
            // once and in alphabetical order.
            for (String profileName : new TreeSet<String>(summary.getProfileNames())) {
                for (OperationCycle cycle : repository.getSession().createQuery("from OperationCycle c where"
                        + " c.inputProfileVersion.forProfile.name = :profile and c.startDate >= :since order by c.startDate", OperationCycle.class)
                        .setParameter("profile", profileName).setParameter("since", since).list()) {
                    // The kind is the simple class name with "OperationCycle" removed, so a
                    // DatabaseBackupOperationCycle shows as "DatabaseBackup". The cycle's id is
                    // printed when it has no label.
                    body.append(profileName).append(": ").append(cycle.getClass().getSimpleName().replace("OperationCycle", "")).append(' ')
                            .append(cycle.getLabel() == null ? cycle.getId() : cycle.getLabel()).append(' ').append(cycle.getStatus())
                            .append(" at ").append(format.format(cycle.getStartDate())).append('\n');
                }
            }
            String subject = summary.getSubjectPattern() == null ? "Summary" : summary.getSubjectPattern();
            // Only the subject's {date} uses today's day, formatted yyyy-MM-dd without a time. A
            // pattern "Report {date}" becomes "Report " followed by that day, and every {date} in
            // the pattern is replaced.
            new Mailer(settings.getMailHost(), settings.getPort()).send(settings.getFromEmailAddress(), summary.getEmailAddress(),
                    subject.replace("{date}", new SimpleDateFormat("yyyy-MM-dd").format(new Date())), body.toString());
            return true;
        } finally {
            // Closing runs on the early false return too, releasing the session that the queries
            // opened.
            repository.close();
        }
    }
}

/*
 * Runs queries, lookups and deletions that span several record types of one repository, all
 * through that repository's session. The processing and database query helpers are built on the
 * same repository. deleteProfile turns auto commit off for its many deletions, so they are
 * committed together when the previous mode is restored.
 */
package com.soltevo.dlm.repository.common;

import java.util.List;

import org.hibernate.Session;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.repository.database.DatabaseQuery;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.hibernate.QueryWrapper;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.ProcessingQuery;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.schedule.SummaryNotification;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The queries and lookups of a repository.
 */
public class RepositoryManager {

    public final Repository repository;
    public final ProcessingQuery processingQuery;
    public final DatabaseQuery databaseQuery;

    public RepositoryManager(Repository repository) {
        this.repository = repository;
        this.processingQuery = new ProcessingQuery(repository);
        this.databaseQuery = new DatabaseQuery(repository);
    }

    /**
     * Finds an operation cycle of a kind by its id or label, within a profile when one is given. A
     * clone is not a clone split.
     *
     * @throws RepositoryException when neither id nor label is given or no such cycle exists
     */
    public <S extends OperationCycle> S lookupRequiredOperationCycle(Class<S> type, OperationId operationId, String label,
            Profile profile) {
        String id = operationId == null ? null : operationId.getRawId();
        List<S> found = new QueryWrapper("from " + type.getName() + " c")
                .and("c.id = :id", "id", id)
                .and("c.label = :label", "label", label)
                .and("c.inputProfileVersion.forProfile = :profile", "profile", profile)
                .and("type(c) = :type", "type", type == CloneOperationCycle.class ? type : null)
                .createQuery(repository.getSession(), type).list();
        // The lookup fails whenever both the id and the label are null, even if rows were found,
        // so it never hands back an arbitrary cycle of the type.
        if ((id == null && label == null) || found.isEmpty()) {
            throw new RepositoryException(MessageBundle.localizeMessage(MsgKey.REPOSITORY_OPERATION_CYCLE_NOT_FOUND, type.getSimpleName(),
                    id, label, profile == null ? null : profile.getName()));
        }
        // When several rows match, for example one label used in different profiles with no
        // profile given, the first row is returned; the query sets no order.
        return found.get(0);
    }

    /**
     * @return the profile of that name, or null
     */
    public Profile queryProfile(String name) {
        // uniqueResult returns null when no profile has the name and throws when more than one
        // does.
        return repository.getSession().createQuery("from Profile p where p.name = :name", Profile.class).setParameter("name", name)
                .uniqueResult();
    }

    /**
     * Deletes a profile with all its records: its operations and what they recorded, its history,
     * its versions and their settings; and takes it out of the summary notification.
     */
    public void deleteProfile(Profile profile) {
        // With auto commit off, the deletions below stay pending together until
        // restorePreviousAutoCommit.
        repository.setAutoCommit(false);
        try {
            Session session = repository.getSession();
            // Operation cycles and histories that refer to the profile are deleted first. Each
            // version's settings go before the version itself, and the profile is deleted last.
            session.createQuery("from OperationCycle c where c.inputProfileVersion.forProfile = :profile", OperationCycle.class)
                    .setParameter("profile", profile).list().forEach(session::delete);
            session.createQuery("from OperationHistory h where h.forProfile = :profile", OperationHistory.class)
                    .setParameter("profile", profile).list().forEach(session::delete);
            profile.getProfileHistorySet().forEach(session::delete);
            for (ProfileVersion version : profile.getVersions()) {
                version.getRetentionPolicies().forEach(session::delete);
                // The array gathers each version's single-valued settings. Any the version lacks
                // are null and skipped.
                for (RepositoryObject setting : new RepositoryObject[] {version.getTargetDatabaseCredential(), version.getOracleHostCredential(),
                        version.getRmanCredential(), version.getDataset(), version.getArchivelogDataset(), version.getArchivelogSettings(),
                        version.getProfileNotification()}) {
                    if (setting != null) {
                        session.delete(setting);
                    }
                }
                session.delete(version);
            }
            SummaryNotification summary = processingQuery.querySummaryNotification();
            if (summary != null) {
                // The summary is a loaded record, so removing the name changes it without a save,
                // and the change is committed with the deletions.
                summary.getProfileNames().remove(profile.getName());
            }
            session.delete(profile);
        } finally {
            // Restoring in the finally block keeps the mode stack balanced even when a deletion
            // throws.
            repository.restorePreviousAutoCommit();
        }
    }

    /**
     * Delegates to the repository, which commits at once unless grouping is on.
     */
    public void delete(RepositoryObject record) {
        repository.delete(record);
    }
}

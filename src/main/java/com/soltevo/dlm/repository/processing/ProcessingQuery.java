/*
 * Builds HQL queries over operation cycles through QueryWrapper and runs them on the repository's
 * session. The private backups method is the common base: it picks the entity type, adds one
 * condition per filter and sorts by start date. The public methods add scope or along-with
 * conditions on top before list runs the query. queryDuplicateArchivelogsBackupIds goes further:
 * it loads the log files of the profile's logs-only backups and decides in memory which backups
 * are covered by newer ones.
 */
package com.soltevo.dlm.repository.processing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.hibernate.QueryWrapper;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.repository.schedule.SummaryNotification;

/**
 * Queries on operation cycles. Backups come newest first; a null argument means any value.
 */
public class ProcessingQuery {

    private final Repository repository;

    public ProcessingQuery(Repository repository) {
        this.repository = repository;
    }

    public List<BackupOperationCycle> queryBackupOperationCycles(Profile profile) {
        return list(backups(BackupOperationCycle.class, profile, null, null, null, null));
    }

    /**
     * @return the profile's backups of either scope
     */
    public List<BackupOperationCycle> queryBackupOperationCycles(Profile profile, DatabaseOperationScope scope,
            DatabaseOperationScope otherScope) {
        return list(createQueryBackupOperationCycles(profile, null, null, null, null, scope, otherScope));
    }

    public List<BackupOperationCycle> queryBackupOperationCycles(Profile profile, OperationCycleStatus status, Boolean isFree,
            RetentionClass retentionClass) {
        return list(backups(BackupOperationCycle.class, profile, status, isFree, retentionClass, null));
    }

    public List<BackupOperationCycle> queryBackupOperationCycles(Profile profile, OperationCycleStatus status, Boolean isFree,
            RetentionClass retentionClass, List<ProtectionState> protectionStates) {
        return list(backups(BackupOperationCycle.class, profile, status, isFree, retentionClass, protectionStates));
    }

    /**
     * @return the profile's backups that hold data files
     */
    public List<BackupOperationCycle> queryNonArchivelogBackupOperationCycles(Profile profile, OperationCycleStatus status,
            Boolean isFree, RetentionClass retentionClass) {
        // Adds scope <> LOGS on top of the common filters, so backups of every other scope remain.
        return list(backups(BackupOperationCycle.class, profile, status, isFree, retentionClass, null)
                .and("c.scope <> :logs", "logs", DatabaseOperationScope.LOGS));
    }

    public List<BackupOperationCycle> queryLogsOnlyBackupOperationCycles(Profile profile, OperationCycleStatus status, Boolean isFree,
            boolean includeBackupsTakenWithDatabaseBackup) {
        return queryLogsOnlyBackupOperationCycles(profile, status, isFree, includeBackupsTakenWithDatabaseBackup, null);
    }

    /**
     * @return the profile's archive-log backups, without those taken along with a data backup
     *         unless asked for
     */
    public List<BackupOperationCycle> queryLogsOnlyBackupOperationCycles(Profile profile, OperationCycleStatus status, Boolean isFree,
            boolean includeBackupsTakenWithDatabaseBackup, Set<ProtectionState> protectionStates) {
        // Queries the archive-log subtype and passes no retention class, so logs-only backups are
        // not filtered by it.
        QueryWrapper query = backups(ArchivelogBackupOperationCycle.class, profile, status, isFree, null, protectionStates)
                .and("c.scope = :logs", "logs", DatabaseOperationScope.LOGS);
        if (!includeBackupsTakenWithDatabaseBackup) {
            // Backups that record a data backup they were taken along with are dropped unless the
            // caller asked for them.
            query.and("c.includedAlongWith is null");
        }
        return list(query);
    }

    /**
     * A query for the profile's backups; of the two scopes, a backup must have one of those given,
     * and with neither given any scope.
     */
    public QueryWrapper createQueryBackupOperationCycles(Profile profile, OperationCycleStatus status, Boolean isFree,
            RetentionClass retentionClass, List<ProtectionState> protectionStates, DatabaseOperationScope scope,
            DatabaseOperationScope otherScope) {
        // A set, so giving the same scope twice yields one element: LOGS and LOGS become {LOGS}.
        Set<DatabaseOperationScope> scopes = new HashSet<DatabaseOperationScope>();
        for (DatabaseOperationScope given : new DatabaseOperationScope[] {scope, otherScope}) {
            if (given != null) {
                scopes.add(given);
            }
        }
        // An empty set is passed as null, so with both scopes null the scope condition restricts
        // nothing rather than matching nothing.
        return backups(BackupOperationCycle.class, profile, status, isFree, retentionClass, protectionStates)
                .and("c.scope in (:scopes)", "scopes", scopes.isEmpty() ? null : scopes);
    }

    public Iterator<BackupOperationCycle> executeQueryReturningIterator(QueryWrapper query) {
        // The whole result is loaded into a list first; the iterator only walks it.
        return list(query).iterator();
    }

    /**
     * Finds the archive-log backups whose logs are all held by newer backups that are kept: newest
     * first, a logs-only backup is a duplicate when each of its logs is in a kept backup, and is
     * kept otherwise; backups taken along with a data backup are always kept.
     *
     * @return the ids of the duplicates, each with the ids of the backups that hold its logs
     */
    public Map<String, Set<String>> queryDuplicateArchivelogsBackupIds(Profile profile) {
        // Successful, not free, logs-only backups, newest first. Those taken along with a data
        // backup are included because they can hold logs for others.
        List<BackupOperationCycle> backups = queryLogsOnlyBackupOperationCycles(profile, OperationCycleStatus.SUCCESS, false, true);
        Map<String, Set<String>> logsOfBackup = new HashMap<String, Set<String>>();
        // With no backups there is nothing to look up, so the log query, whose in-list would be
        // empty, is skipped.
        if (!backups.isEmpty()) {
            List<Object[]> logs = repository.getSession().createQuery("select c.id, f.threadNumber, f.firstChangeNumber"
                    + " from ArchivedLogFileContainer f join f.container d join d.forCycle c where c in (:backups)", Object[].class)
                    .setParameterList("backups", backups).list();
            for (Object[] log : logs) {
                // Each log is keyed by thread number and first change number and grouped by the id
                // of the backup holding it. For example, thread 1 from change 500 becomes "1:500".
                logsOfBackup.computeIfAbsent((String) log[0], id -> new HashSet<String>()).add(log[1] + ":" + log[2]);
            }
        }
        Map<String, Set<String>> keptHolders = new HashMap<String, Set<String>>();
        // Linked, so duplicates come back in the same newest-first order as the backups.
        Map<String, Set<String>> duplicates = new LinkedHashMap<String, Set<String>>();
        for (BackupOperationCycle backup : backups) {
            // A backup with no log rows gets an empty set, so it is never a duplicate and adds no
            // holders.
            Set<String> logs = logsOfBackup.getOrDefault(backup.getId(), new HashSet<String>());
            Set<String> holders = new HashSet<String>();
            // Starts true only for a backup that has logs and was not taken along with a data
            // backup. Each of its logs must then already have a kept holder.
            boolean covered = !logs.isEmpty() && ((ArchivelogBackupOperationCycle) backup).getIncludedAlongWith() == null;
            for (String log : logs) {
                Set<String> kept = keptHolders.get(log);
                covered &= kept != null;
                holders.addAll(kept == null ? new HashSet<String>() : kept);
            }
            // Newest first: B1 holds 1:10 and 1:11 and is kept. B2 holds only 1:10, which B1
            // holds, so B2 maps to {B1}. B3 holds 1:10 and 1:12, and 1:12 has no holder, so B3 is
            // kept and becomes a holder of both.
            if (covered) {
                duplicates.put(backup.getId(), holders);
            } else {
                // Only kept backups register as holders, so a duplicate is never named as holding
                // another backup's logs.
                for (String log : logs) {
                    keptHolders.computeIfAbsent(log, key -> new HashSet<String>()).add(backup.getId());
                }
            }
        }
        return duplicates;
    }

    public List<ArchivelogBackupOperationCycle> queryDuplicateArchiveLogBackups(Set<String> backupIds) {
        return new QueryWrapper("from ArchivelogBackupOperationCycle c").and("c.id in (:ids)", "ids", backupIds)
                .orderBy("c.startDate desc").createQuery(repository.getSession(), ArchivelogBackupOperationCycle.class).list();
    }

    /**
     * @return the repository's summary notification, or null
     */
    public SummaryNotification querySummaryNotification() {
        // With at most one row fetched, uniqueResult returns the first row found, or null when
        // there is none, instead of failing on several.
        return repository.getSession().createQuery("from SummaryNotification", SummaryNotification.class).setMaxResults(1)
                .uniqueResult();
    }

    public boolean isProfileExistsInSummaryNotification(String profileName) {
        // Counts the summary notifications whose profile-name set contains the name; any count
        // above zero means the name is listed.
        return repository.getSession().createQuery("select count(n) from SummaryNotification n join n.profileNames p where p = :name",
                Long.class).setParameter("name", profileName).uniqueResult() > 0;
    }

    private QueryWrapper backups(Class<? extends BackupOperationCycle> type, Profile profile, OperationCycleStatus status,
            Boolean isFree, RetentionClass retentionClass, Collection<ProtectionState> protectionStates) {
        // The fully qualified class name serves as the entity name, so the query selects that type
        // and its mapped subtypes.
        return new QueryWrapper("from " + type.getName() + " c")
                .and("c.inputProfileVersion.forProfile = :profile", "profile", profile)
                .and("c.status = :status", "status", status)
                .and("c.free = :free", "free", isFree)
                .and("c.retentionClass = :retentionClass", "retentionClass", retentionClass)
                .and("c.protectionState in (:protectionStates)", "protectionStates", protectionStates)
                .orderBy("c.startDate desc");
    }

    private List<BackupOperationCycle> list(QueryWrapper query) {
        // Copies into a new ArrayList, so callers get a list of their own to change.
        return new ArrayList<BackupOperationCycle>(query.createQuery(repository.getSession(), BackupOperationCycle.class).list());
    }
}

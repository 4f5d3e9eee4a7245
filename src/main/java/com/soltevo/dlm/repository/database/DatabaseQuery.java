package com.soltevo.dlm.repository.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;

import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.profile.Profile;

/**
 * Queries on the databases and files that backups captured.
 */
public class DatabaseQuery {

    private final Repository repository;

    public DatabaseQuery(Repository repository) {
        this.repository = repository;
    }

    /**
     * @return for each redo thread, the first change number of the last archived log of that
     *         thread in the backup
     */
    public Map<Long, Long> queryLastArchivelogThreadChangeNumberForBackup(BackupOperationCycle backup) {
        Map<Long, Long> lastChanges = new HashMap<Long, Long>();
        for (Object[] row : repository.getSession().createQuery("select f.threadNumber, max(f.firstChangeNumber)"
                + " from ArchivedLogFileContainer f where f.container.forCycle = :backup group by f.threadNumber", Object[].class)
                .setParameter("backup", backup).list()) {
            lastChanges.put((Long) row[0], (Long) row[1]);
        }
        return lastChanges;
    }

    /**
     * @return the profile's successful backups, newest first, that hold the archived log of the
     *         thread containing the change
     */
    public List<BackupOperationCycle> queryBackupForThreadChangeNumber(Profile profile, long threadNumber, long changeNumber) {
        return new ArrayList<BackupOperationCycle>(backupsHolding(profile, threadNumber, changeNumber).list());
    }

    /**
     * @return the newest such backup, or null
     */
    public BackupOperationCycle queryLatestBackupForThreadChangeNumber(Profile profile, long threadNumber, long changeNumber) {
        return backupsHolding(profile, threadNumber, changeNumber).setMaxResults(1).uniqueResult();
    }

    private Query<BackupOperationCycle> backupsHolding(Profile profile, long threadNumber, long changeNumber) {
        return repository.getSession().createQuery("select c from BackupOperationCycle c where c.inputProfileVersion.forProfile = :profile"
                + " and c.status = :success and exists (select f from ArchivedLogFileContainer f where f.container.forCycle = c"
                + " and f.threadNumber = :thread and f.firstChangeNumber <= :change and f.nextChangeNumber > :change)"
                + " order by c.startDate desc", BackupOperationCycle.class)
                .setParameter("profile", profile).setParameter("success", OperationCycleStatus.SUCCESS)
                .setParameter("thread", threadNumber).setParameter("change", changeNumber);
    }
}

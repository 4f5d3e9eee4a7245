/*
 * Prunes archived logs of a profile's database in two passes: it first reads the undeleted rows of
 * V$ARCHIVED_LOG in sequence order and collects the names that pass isPruned and, unless forced,
 * the backup check, then deletes each collected file and marks its row. The backup check compares
 * a thread:sequence:first-change key built from each row against the keys backedUpLogs reads from
 * the repository. Prune settings come from the constructor or, for a scheduled run, from the
 * schedule once validate has run, so validate must precede doExecute.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.ArchivelogPruneInfo;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.OpCycleOperation;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersionInfo;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.jdbc.SoftResultSet;

/**
 * Prunes archived logs from the database's archive destinations (those named, or all): all of them,
 * or those up to a change number or sequence, or written before a time. Unless forced, only logs a
 * usable backup of the profile holds are pruned (those of one backup, when it is named). A
 * pruned log's file is deleted and V$ARCHIVED_LOG marks it deleted.
 */
public class ArchivelogPruneOperation extends OpCycleOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(ArchivelogPruneOperation.class);

    private final String label;
    /**
     * When set, only the logs of this backup count as backed up; when null, every successful
     * backup of the profile is considered.
     */
    private final OperationId lastBackupId;
    private ArchivelogPruneInfo pruneInfo;
    private boolean isForced;
    private String scheduleName;

    public ArchivelogPruneOperation(SnapManagerSession snapManagerSession, String profileName, String label, OperationId lastBackupId,
            ArchivelogPruneInfo pruneInfo, boolean isForced) {
        super(snapManagerSession, profileName);
        this.label = label;
        this.lastBackupId = lastBackupId;
        this.pruneInfo = pruneInfo;
        this.isForced = isForced;
    }

    /**
     * The prune a schedule runs, with the schedule's settings.
     */
    public ArchivelogPruneOperation(SnapManagerSession snapManagerSession, String profileName, String scheduleName) {
        this(snapManagerSession, profileName, null, null, null, false);
        this.scheduleName = scheduleName;
    }

    @Override
    public void validate() {
        // A schedule's settings replace the null pruneInfo and false isForced that the scheduled
        // constructor passed.
        if (scheduleName != null) {
            ScheduleStatusInfo schedule = SchedulerPersistence.getInstance().getScheduleStatusInfo(getProfile(), scheduleName, false);
            if (schedule == null) {
                throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, scheduleName));
            }
            pruneInfo = schedule.getOperation().getArchivelogPruneInfo();
            isForced = schedule.getOperation().isForce();
        }
        // Without prune settings isPruned would fail on every row, so the operation stops here.
        if (pruneInfo == null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_EMPTY, "prune"));
        }
    }

    @Override
    public void assertRunnableOnLocalhost() {
        assertTargetDbIsOnLocalhost();
    }

    @Override
    protected OperationCycle createOperationCycle() {
        OperationCycle cycle = getRepositoryFactory().processingFactory.newArchivelogPruneOperationCycleInstance(getStartDate(), 320,
                OperationCycleStatus.RUNNING, getProfile().getCurrentVersion(), SmoVersionInfo.CURRENT_VERSION.toString());
        cycle.setLabel(label);
        cycle.setForced(isForced);
        return cycle;
    }

    @Override
    protected SnapManagerResult doExecute() {
        OracleDatabaseInstance instance = getSessionManager().openDatabaseSession(getProfile()).getTargetOracleDatabase().getLocalInstance();
        Set<String> backedUp = backedUpLogs();
        // A null destination array becomes a null list, which isPruned treats like an empty one:
        // logs in every destination qualify.
        List<String> destinations = pruneInfo.getPruneDestinationsList() == null ? null : Arrays.asList(pruneInfo.getPruneDestinationsList());
        List<String> pruned = new ArrayList<String>();
        // Names are only collected inside the query callback; files are deleted and rows updated
        // after the query completes.
        instance.getJDBCTemplate().query("SELECT THREAD#, SEQUENCE#, NAME, FIRST_CHANGE#, NEXT_CHANGE#, NEXT_TIME"
                + " FROM V$ARCHIVED_LOG WHERE DELETED = 'NO' ORDER BY SEQUENCE#", log -> {
                    // The key must match the one backedUpLogs builds, e.g. thread 1, sequence 42,
                    // first change 1000 gives "1:42:1000"; a forced prune skips this check.
                    if (isPruned(log, destinations) && (isForced || backedUp.contains(log.getLong("THREAD#") + ":" + log.getLong("SEQUENCE#")
                            + ":" + log.getLong("FIRST_CHANGE#")))) {
                        pruned.add(log.getString("NAME"));
                    }
                    return null;
                });
        for (String name : pruned) {
            new File(name).delete();
            instance.getJDBCTemplate().update("UPDATE V$ARCHIVED_LOG SET DELETED = 'YES' WHERE NAME = ?", name);
        }
        logger.info(MsgKey.PROCESS_OPERATION_ARCHIVELOG_PRUNED, pruned.size(), getProfileName());
        return constructGoodResult();
    }

    /**
     * A log qualifies when its directory is one of the destinations (or none were given) and any
     * one criterion holds: all, NEXT_CHANGE# at or below the change number, SEQUENCE# at or below
     * the sequence, or NEXT_TIME before the date. With until sequence 50, a log of sequence 42
     * qualifies and one of 51 does not.
     */
    private boolean isPruned(SoftResultSet log, List<String> destinations) {
        Date before = pruneInfo.getPruneBeforeDurationInfo() == null ? null : pruneInfo.getPruneBeforeDurationInfo().getBeforeDate();
        return (destinations == null || destinations.isEmpty() || destinations.contains(new File(log.getString("NAME")).getParent()))
                && (pruneInfo.isAll() || (pruneInfo.getUntilSCN() != null && log.getLong("NEXT_CHANGE#") <= pruneInfo.getUntilSCN())
                        || (pruneInfo.getUntilSequence() != null && log.getLong("SEQUENCE#") <= pruneInfo.getUntilSequence())
                        || (before != null && log.getDate("NEXT_TIME").before(before)));
    }

    /**
     * @return the logs (thread:sequence:first change) that usable backups of the profile hold, or
     *         the named backup alone
     */
    private Set<String> backedUpLogs() {
        Set<String> logs = new HashSet<String>();
        // A named backup is looked up alone and then passes the same usable test as the profile's
        // successful backups.
        List<BackupOperationCycle> backups = lastBackupId == null ? getRepositoryManager().processingQuery.queryBackupOperationCycles(
                getProfile(), OperationCycleStatus.SUCCESS, null, null) : List.of(lookupRequiredOperationCycle(BackupOperationCycle.class,
                        lastBackupId, null));
        for (BackupOperationCycle backup : backups) {
            // A backup counts while it is not freed, or when freed but still protected, since a
            // freed backup keeps its secondary copy.
            if (!backup.getIsFree() || backup.getProtectionState().isProtected()) {
                // The HQL concat builds the same thread:sequence:first-change key that doExecute
                // compares against.
                logs.addAll(getRepository().getSession().createQuery("select concat(f.threadNumber, ':', f.sequenceNumber, ':',"
                        + " f.firstChangeNumber) from ArchivedLogFileContainer f where f.container.forCycle = :backup", String.class)
                        .setParameter("backup", backup).list());
            }
        }
        return logs;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_ARCHIVELOG_PRUNE_OPERATION_NAME);
    }
}

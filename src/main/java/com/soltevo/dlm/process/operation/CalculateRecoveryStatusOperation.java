/*
 * Marks each successful data backup of a profile as RECOVERABLE or EXPIRED. It first gathers
 * ranges of change numbers [first, next) that are still available. These come from archived logs
 * that V$ARCHIVED_LOG lists as not deleted and whose file still exists here, and from the archived
 * logs recorded in backups that are not freed, or are protected. A backup is recoverable when
 * those ranges cover every change from its checkpoint SCN up to the first change of the current
 * online log. The statuses are then committed together.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.database.ArchivedLogFileContainer;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.RecoveryStatus;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.jdbc.JDBCTemplate;

/**
 * Tells for each data backup of a profile whether it can still be recovered to the present: the
 * redo from its checkpoint up to the current online log must be in archived logs that are still in
 * the archive destinations or in usable backups (not freed, or protected).
 */
public class CalculateRecoveryStatusOperation extends NonOpCycleOperation<SnapManagerResult> {

    public CalculateRecoveryStatusOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }

    @Override
    public void validate() {
    }

    @Override
    public void assertRunnableOnLocalhost() {
        // The archived log files are checked with java.io.File, so the answer is only meaningful
        // when the target database is on this host.
        assertTargetDbIsOnLocalhost();
    }

    @Override
    protected SnapManagerResult doExecute() {
        JDBCTemplate sql = getSessionManager().openDatabaseSession(getProfile()).getTargetOracleDatabase().getLocalInstance().getJDBCTemplate();
        List<long[]> available = new ArrayList<long[]>();
        // Because of the short-circuit &&, a range is added only when the named file exists. A log
        // that the database still lists but whose file was removed does not count as available.
        sql.query("SELECT NAME, FIRST_CHANGE#, NEXT_CHANGE# FROM V$ARCHIVED_LOG WHERE DELETED = 'NO'", log -> new File(log.getString("NAME"))
                .isFile() && available.add(new long[] {log.getLong("FIRST_CHANGE#"), log.getLong("NEXT_CHANGE#")}));
        // The same list of successful backups supplies the log ranges in the first pass and
        // receives the statuses in the second.
        List<BackupOperationCycle> backups = getRepositoryManager().processingQuery.queryBackupOperationCycles(getProfile(),
                OperationCycleStatus.SUCCESS, null, null);
        for (BackupOperationCycle backup : backups) {
            // A freed backup still counts when it is protected. Backups without a database
            // instance container add no ranges.
            if ((!backup.getIsFree() || backup.getProtectionState().isProtected()) && backup.getDatabaseInstanceContainer() != null) {
                for (ArchivedLogFileContainer log : backup.getDatabaseInstanceContainer().<ArchivedLogFileContainer>filesSet(
                        com.soltevo.dlm.repository.database.FileContainerType.ARCHIVED_LOG)) {
                    available.add(new long[] {log.getFirstChangeNumber(), log.getNextChangeNumber()});
                }
            }
        }
        // Redo from this change onward is in the current online log, so coverage is needed only up
        // to it.
        long redoStart = sql.queryForOne("SELECT FIRST_CHANGE# FROM V$LOG WHERE STATUS = 'CURRENT'", row -> row.getLong("FIRST_CHANGE#"));
        for (BackupOperationCycle backup : backups) {
            DatabaseInstanceContainer database = backup.getDatabaseInstanceContainer();
            // Logs-only backups, and backups without a container or checkpoint SCN, keep whatever
            // recovery status they had.
            if (backup.getScope() != DatabaseOperationScope.LOGS && database != null && database.getCheckpointScn() != null) {
                RecoveryStatus status = isCovered(available, database.getCheckpointScn(), redoStart) ? RecoveryStatus.RECOVERABLE
                        : RecoveryStatus.EXPIRED;
                backup.setRecoveryStatus(status);
            }
        }
        getRepository().commit();
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    /**
     * @return whether the ranges of changes [first, next) cover every change from one change up to
     *         another
     */
    static boolean isCovered(List<long[]> ranges, long from, long to) {
        // Walks forward from the start. At each position it jumps to the furthest end of any range
        // that contains the position. For example, with [100,200), [150,300) and [300,400), going
        // from 120 to 350 steps 120→200→300→400, which gives true. With only [100,200) and
        // [250,300), it reaches 200 and no range contains 200, which gives false. A start at or
        // past the end returns true at once.
        long position = from;
        while (position < to) {
            long reached = position;
            for (long[] range : ranges) {
                if (range[0] <= position && position < range[1]) {
                    reached = Math.max(reached, range[1]);
                }
            }
            // No range contains this position, so there is a gap in the redo. Each other pass
            // moves the position strictly forward, so the loop always ends.
            if (reached == position) {
                return false;
            }
            position = reached;
        }
        return true;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CALCULATE_RECOVERY_STATUS_OPERATION_NAME);
    }
}

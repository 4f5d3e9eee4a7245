/*
 * Runs backup, retention, archivelog prune and recovery-status operations against one server
 * fixture in a temporary directory, then reads the outcome back from its repository. All tests
 * share that fixture: it is created once before them and stopped after them. Each test therefore
 * uses its own profile name to keep its backups apart. The helpers create a profile, take a
 * backup, and map a profile's backup cycles by label.
 */
package com.soltevo.dlm.process.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.ArchivelogPruneInfo;
import com.soltevo.dlm.api.soap.DataBackupInfo;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.processing.RecoveryStatus;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.server.ServerFixture;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.platform.OracleEnvironment;

/**
 * The rules the backup operations carry, run as the server runs them on the sample instance.
 */
class BackupOperationsTest {

    /**
     * JUnit fills this static field with a temporary directory before start runs, so the fixture's
     * files go there.
     */
    @TempDir
    static Path directory;

    static ServerFixture fixture;

    @BeforeAll
    static void start() throws Exception {
        fixture = new ServerFixture(directory);
    }

    @AfterAll
    static void stop() {
        fixture.stop();
    }

    @Test
    void retentionKeepsTheNewestBackupsOfTheirClass() throws Exception {
        RetentionPolicyInfo daily = new RetentionPolicyInfo();
        daily.setRetentionClass("DAILY");
        daily.setBackupsToRetain(2);
        createProfile("KEEP", List.of(daily));
        backup("KEEP", "hourly1", RetentionClass.HOURLY, false);
        for (String label : List.of("daily1", "daily2", "daily3")) {
            backup("KEEP", label, RetentionClass.DAILY, false);
        }

        Map<String, BackupOperationCycle> kept = backups("KEEP");
        // DAILY keeps 2, so of daily1 to daily3 the oldest, daily1, is dropped. hourly1 is of
        // another class and has no policy, so it stays. Sorted, that gives daily2, daily3,
        // hourly1.
        assertEquals(List.of("daily2", "daily3", "hourly1"), kept.keySet().stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void retentionKeepsTheIncludedLogsOfAProfileWithoutArchivelogSettings() throws Exception {
        RetentionPolicyInfo hourly = new RetentionPolicyInfo();
        hourly.setRetentionClass("HOURLY");
        hourly.setBackupsToRetain(1);
        createProfile("LOGS", List.of(hourly));
        for (String label : List.of("data1", "data2")) {
            Operations.run(new BackupOperation(fixture.session, "LOGS", DatabaseOperationMode.ONLINE, null, new DataBackupInfo(), true, label,
                    null, RetentionClass.HOURLY, Boolean.FALSE, null, null, null, false, false, null, false, false));
        }

        Repository repository = fixture.openRepository();
        try {
            // HOURLY keeps 1, so after data2 the DATA cycle of data1 is gone while its LOGS cycle
            // stays. Each entry reads label, scope and status, sorted.
            assertEquals(List.of("data1 LOGS SUCCESS", "data2 DATA SUCCESS", "data2 LOGS SUCCESS"), repository.getRepositoryManager()
                    .processingQuery.queryBackupOperationCycles(repository.getRepositoryManager().queryProfile("LOGS")).stream().map(
                            backup -> backup.getLabel() + " " + backup.getScope() + " " + backup.getStatus()).sorted().collect(Collectors
                                    .toList()));
        } finally {
            // Closed in finally so that a failed assertion does not leave the repository open for
            // the other tests.
            repository.close();
        }
    }

    @Test
    void aBackupIsRecoverableWhileTheLogsAfterItAreKept() throws Exception {
        createProfile("RECOVER", List.of());
        backup("RECOVER", "base", RetentionClass.UNLIMITED, false);
        // Writing a row and switching the log file leaves log after base. While that log is kept,
        // base is RECOVERABLE; once a prune of all archivelogs removes it, base becomes EXPIRED.
        try (OracleDatabaseInstance instance = new OracleDatabaseInstance(new OracleEnvironment(ServerFixture.SID))) {
            instance.write("USERS", "after the backup");
            instance.switchLogfile();
        }
        // The status is recalculated after each change because the assertions read the stored
        // value.
        Operations.run(new CalculateRecoveryStatusOperation(fixture.session, "RECOVER"));
        assertEquals(RecoveryStatus.RECOVERABLE, backups("RECOVER").get("base").getRecoveryStatus());

        ArchivelogPruneInfo all = new ArchivelogPruneInfo();
        all.setAll(true);
        Operations.run(new ArchivelogPruneOperation(fixture.session, "RECOVER", null, null, all, true));
        Operations.run(new CalculateRecoveryStatusOperation(fixture.session, "RECOVER"));
        assertEquals(RecoveryStatus.EXPIRED, backups("RECOVER").get("base").getRecoveryStatus());
    }

    /**
     * Creates a profile on the fixture's instance on this host with the given retention policies;
     * an empty list gives none.
     */
    private static void createProfile(String name, List<RetentionPolicyInfo> retention)
            throws Exception {
        Operations.run(new ProfileCreateOperation(fixture.session, name, "secret", new DatabaseConnectionInfo(ServerFixture.SID,
                Utils.getLocalHostName(), null, null, ServerFixture.SID), null, null, null, null, retention, null, null, null, null,
                null));
    }

    /**
     * Takes an ONLINE backup with the given label and retention class: a full backup, or, with
     * logsOnly, no backup info and that flag set.
     */
    private static void backup(String profile, String label, RetentionClass retention, boolean logsOnly) throws Exception {
        Operations.run(new BackupOperation(fixture.session, profile, DatabaseOperationMode.ONLINE, logsOnly ? null : new FullBackupInfo(),
                null, logsOnly, label, null, retention, Boolean.FALSE, null, null, null, false, false, null, false, false));
    }

    /**
     * Maps the profile's backup cycles by label, so labels must be unique within the profile, as
     * toMap rejects duplicate keys.
     */
    private static Map<String, BackupOperationCycle> backups(String profile) {
        Repository repository = fixture.openRepository();
        try {
            return repository.getRepositoryManager().processingQuery.queryBackupOperationCycles(repository.getRepositoryManager()
                    .queryProfile(profile)).stream().collect(Collectors.toMap(BackupOperationCycle::getLabel, backup -> backup));
        } finally {
            repository.close();
        }
    }
}

package com.soltevo.dlm.process.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import com.soltevo.dlm.api.soap.ArchivelogRetentionDurationInfo;
import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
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
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

/**
 * The rules the backup operations carry, run as the server runs them on the sample instance.
 */
class BackupOperationsTest {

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
        createProfile("KEEP", List.of(daily), null);
        backup("KEEP", "hourly1", RetentionClass.HOURLY, false);
        for (String label : List.of("daily1", "daily2", "daily3")) {
            backup("KEEP", label, RetentionClass.DAILY, false);
        }

        Map<String, BackupOperationCycle> kept = backups("KEEP");
        assertEquals(List.of("daily2", "daily3", "hourly1"), kept.keySet().stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void freeingKeepsTheRecordAndDeletingRemovesIt() throws Exception {
        createProfile("FREE", List.of(), null);
        backup("FREE", "kept", RetentionClass.UNLIMITED, false);
        backup("FREE", "gone", RetentionClass.UNLIMITED, false);

        Operations.run(new BackupFreeOperation(fixture.session, "FREE", "kept", null, null, false, false));
        Operations.run(new BackupDeleteOperation(fixture.session, "FREE", "gone", null, null, false, false));
        Map<String, BackupOperationCycle> backups = backups("FREE");
        assertEquals(List.of("kept"), List.copyOf(backups.keySet()));
        assertTrue(backups.get("kept").getIsFree());
        assertFalse(new SnapFileArtifactInspector().exists(backups.get("kept").getSnapPointGroup().getTypedArtifact(), false));
    }

    @Test
    void consolidationFreesArchivelogBackupsWhoseLogsNewerBackupsHold() throws Exception {
        ArchivelogSettingsInfo archivelogs = new ArchivelogSettingsInfo();
        ArchivelogRetentionDurationInfo duration = new ArchivelogRetentionDurationInfo();
        duration.setDays(7);
        archivelogs.setArchivelogRetentionDurationInfo(duration);
        createProfile("LOGS", List.of(), archivelogs);
        backup("LOGS", "logs1", RetentionClass.DAILY, true);
        backup("LOGS", "logs2", RetentionClass.DAILY, true);

        Operations.run(new ArchivelogConsolidateOperation(fixture.session, "LOGS", null, false));
        Map<String, BackupOperationCycle> backups = backups("LOGS");
        assertTrue(backups.get("logs1").getIsFree());
        assertFalse(backups.get("logs2").getIsFree());
    }

    @Test
    void aBackupIsRecoverableWhileTheLogsAfterItAreKept() throws Exception {
        createProfile("RECOVER", List.of(), null);
        backup("RECOVER", "base", RetentionClass.UNLIMITED, false);
        try (OracleDatabaseInstance instance = new OracleDatabaseInstance(new OracleEnvironment(ServerFixture.SID))) {
            instance.write("USERS", "after the backup");
            instance.switchLogfile();
        }
        Operations.run(new CalculateRecoveryStatusOperation(fixture.session, "RECOVER"));
        assertEquals(RecoveryStatus.RECOVERABLE, backups("RECOVER").get("base").getRecoveryStatus());

        ArchivelogPruneInfo all = new ArchivelogPruneInfo();
        all.setAll(true);
        Operations.run(new ArchivelogPruneOperation(fixture.session, "RECOVER", null, null, all, true));
        Operations.run(new CalculateRecoveryStatusOperation(fixture.session, "RECOVER"));
        assertEquals(RecoveryStatus.EXPIRED, backups("RECOVER").get("base").getRecoveryStatus());
    }

    private static void createProfile(String name, List<RetentionPolicyInfo> retention, ArchivelogSettingsInfo archivelogs)
            throws Exception {
        Operations.run(new ProfileCreateOperation(fixture.session, name, "secret", new DatabaseConnectionInfo(ServerFixture.SID,
                Utils.getLocalHostName(), null, null, ServerFixture.SID), null, null, null, null, retention, null, null, archivelogs, null,
                null));
    }

    private static void backup(String profile, String label, RetentionClass retention, boolean logsOnly) throws Exception {
        Operations.run(new BackupOperation(fixture.session, profile, DatabaseOperationMode.ONLINE, logsOnly ? null : new FullBackupInfo(),
                null, logsOnly, label, null, retention, Boolean.FALSE, null, null, null, false, false, null, false, false));
    }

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

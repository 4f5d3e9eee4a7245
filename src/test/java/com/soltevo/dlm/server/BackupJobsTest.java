/*
 * Runs the backup operations end to end through the service of a ServerFixture started once for
 * the class, all against the single profile P. Each asynchronous call is passed to fixture.await,
 * which gives the finished result whose error code the tests check. The tests read the outcome
 * back from the repository through short-lived Repository handles that are closed in finally
 * blocks. Since all tests share one profile and one repository, each uses its own backup labels so
 * their results do not collide, and the helpers backup, isMounted and backups keep the long call
 * signatures in one place.
 */
package com.soltevo.dlm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.ArchivelogPruneInfo;
import com.soltevo.dlm.api.soap.BackupInfo;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.OperationInfo;
import com.soltevo.dlm.api.soap.RecoveryType;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.platform.OracleEnvironment;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

/**
 * The backup jobs through the service: back up with the recovery status after it, list,
 * show and locate, update and refresh, free and delete, verify, mount and
 * unmount, restore and recover, operation records, dump, and pruning and
 * consolidating archived logs.
 */
class BackupJobsTest {

    private static final String PROFILE = "P";

    @TempDir
    static Path directory;

    static ServerFixture fixture;

    @BeforeAll
    static void startServer() throws Exception {
        // Started once; every test reuses the same server, repository and profile.
        fixture = new ServerFixture(directory);
        fixture.createProfile(PROFILE);
    }

    @AfterAll
    static void stopServer() {
        fixture.stop();
    }

    @Test
    void backsUpWithTheRecoveryStatusButNotUnderALabelTaken() throws Exception {
        assertEquals(0, backup("full", false).getErrorCode());
        BackupOperationCycle backup = backups().get("full");
        assertEquals(OperationCycleStatus.SUCCESS, backup.getStatus());
        assertNotNull(backup.getRecoveryStatus());
        // The label "full" is already taken, so a second backup under it must fail.
        assertNotEquals(0, backup("full", false).getErrorCode());
    }

    @Test
    void listsShowsUpdatesAndRefreshesBackups() throws Exception {
        backup("listed", false);
        // An offline backup is refused; the test expects a nonzero error code.
        assertNotEquals(0, fixture.await(PROFILE, fixture.smo.backup(PROFILE, "offline", new FullBackupInfo(), null, false, null, "refused",
                null, "DAILY", false, false, false, null, null, false, false, null, false, false)).getErrorCode());
        // The refused backup is still recorded, so showing it by label succeeds.
        assertEquals(0, fixture.smo.backupShow(PROFILE, "refused", null, null).getErrorCode(), "a refused backup is listed as failed");

        assertTrue(fixture.smo.backupListStart(PROFILE, 100, null, false).getBackups().stream().anyMatch(backup -> "listed".equals(backup
                .getLabel())));
        BackupInfo shown = fixture.smo.backupShow(PROFILE, "listed", null, null);
        assertEquals("FULL", shown.getScope());
        assertEquals(0, fixture.smo.backupLocationList(PROFILE, "listed", null).getErrorCode());
        assertNotEquals(0, fixture.smo.backupShow(PROFILE, "no such backup", null, null).getErrorCode());
        // Sets the comment to "kept", which the last assertion of this test reads back from the
        // repository.
        assertEquals(0, fixture.await(PROFILE, fixture.smo.backupUpdate(PROFILE, "listed", null, "MONTHLY", null, "kept")).getErrorCode());
        // The refresh is addressed by the backup's operation id as returned by backupShow.
        assertEquals(0, fixture.await(PROFILE, fixture.smo.backupRefresh(PROFILE, new com.soltevo.dlm.api.soap.common.OperationId[] {
            shown.getBackupOperationId()})).getErrorCode());
        assertEquals("kept", backups().get("listed").getComments());
    }

    @Test
    void freesAndDeletesBackups() throws Exception {
        backup("freed", false);
        backup("deleted", false);
        backup("logs kept", true);

        // Freeing keeps the backup's record but removes its snapshots; deleting removes the record
        // as well.
        assertEquals(0, fixture.await(PROFILE, fixture.smo.backupFree(PROFILE, "freed", null, null, false, false)).getErrorCode());
        assertEquals(0, fixture.await(PROFILE, fixture.smo.backupDelete(PROFILE, "deleted", null, null, false, false)).getErrorCode());
        Repository repository = fixture.openRepository();
        try {
            BackupOperationCycle freed = repository.getRepositoryManager().lookupRequiredOperationCycle(BackupOperationCycle.class, null,
                    "freed", null);
            assertTrue(freed.getIsFree());
            // After freeing, the snapshot artifact of the backup must no longer exist.
            assertFalse(new SnapFileArtifactInspector().exists(freed.getSnapPointGroup().getTypedArtifact(), false));
        } finally {
            repository.close();
        }
        assertFalse(backups().containsKey("deleted"));
        // An archived-log-only backup is not deleted without the force option; the await result
        // carries the message.
        assertTrue(fixture.await(PROFILE, fixture.smo.backupDelete(PROFILE, "logs kept", null, null, false, false)).getErrorString()
                .contains("Use force"));
    }

    @Test
    void verifiesMountsAndUnmountsABackup() throws Exception {
        backup("mounted", false);

        assertEquals(0, fixture.await(PROFILE, fixture.smo.verifyBackup(PROFILE, "mounted", null, false)).getErrorCode());
        assertEquals(0, fixture.await(PROFILE, fixture.smo.mountBackup(PROFILE, "mounted", null, null, null, false, null)).getErrorCode());
        assertTrue(isMounted("mounted"));
        assertEquals(0, fixture.await(PROFILE, fixture.smo.unmountBackup(PROFILE, "mounted", null, null, false)).getErrorCode());
        assertFalse(isMounted("mounted"));
    }

    @Test
    void restoresAndRecoversADamagedFile() throws Exception {
        backup("restored", false);
        // The row is written and the log switched after the backup, so this change exists only in
        // archived logs and can only come back through recovery.
        try (OracleDatabaseInstance instance = new OracleDatabaseInstance(new OracleEnvironment(ServerFixture.SID))) {
            instance.write("USERS", "after the backup");
            instance.switchLogfile();
        }
        // The users01.dbf data file of the fixture's database, held under filer1's ORCL_data
        // directory.
        Path users = directory.resolve("standin/storage/filer1/ORCL_data/users01.dbf");
        // Overwriting the file is the damage that the restore must undo.
        Files.writeString(users, "damaged");
        RecoveryType recovery = new RecoveryType();
        recovery.setRecoveryMode("ALL_LOGS");

        SnapManagerResult started = fixture.smo.restore(PROFILE, "restored", null, null, null, false, recovery, true, null, true, null, null,
                false, null);
        assertEquals(0, fixture.await(PROFILE, started).getErrorCode());
        assertTrue(Files.readString(users).contains("after the backup"));
        // The restore status is looked up by the operation id of the started restore.
        assertFalse(fixture.smo.getRestoreStatus(PROFILE, started.getOperationId()).getRestoreResults().isEmpty());
    }

    @Test
    void prunesAndConsolidatesArchivedLogs() throws Exception {
        backup("logs1", true);
        backup("logs2", true);

        // With two log-only backups present, the test expects consolidation to leave logs1 freed.
        assertEquals(0, fixture.await(PROFILE, fixture.smo.archivelogConsolidatation(PROFILE, null, false)).getErrorCode());
        assertTrue(backups().get("logs1").getIsFree());
        ArchivelogPruneInfo all = new ArchivelogPruneInfo();
        all.setAll(true);
        assertEquals(0, fixture.await(PROFILE, fixture.smo.archivelogPrune(PROFILE, all, null, true)).getErrorCode());
        // Pruning with all set must leave no .arc file in the archive log directory.
        assertEquals(0, directory.resolve("standin/storage/filer1/ORCL_arch").toFile().listFiles((dir, name) -> name.endsWith(".arc")).length);
    }

    @Test
    void recordsShowsAndDumpsOperations() throws Exception {
        backup("recorded", false);

        List<OperationInfo> operations = fixture.smo.operationListStart(PROFILE, 100).getOperations();
        assertTrue(operations.stream().anyMatch(operation -> "recorded".equals(operation.getLabel())));
        assertEquals("recorded", fixture.smo.operationShow(PROFILE, "recorded", null).getOperation().getLabel());
        assertFalse(fixture.smo.getArtifacts(PROFILE, "recorded", null).getArtifacts().isEmpty());
        assertTrue(new File(fixture.smo.dump(PROFILE, "recorded", null).getDumpFilePath()).isFile());
        // The test expects an error when the label "recorded" and the id of the first listed
        // operation are given together.
        assertNotEquals(0, fixture.smo.operationShow(PROFILE, "recorded", operations.get(0).getOperationId()).getErrorCode());
    }

    /**
     * A logs-only backup passes no FullBackupInfo and sets the logs flag; otherwise a full online
     * backup is taken. The label is the only other value that varies.
     */
    private static SnapManagerResult backup(String label, boolean logsOnly) throws InterruptedException {
        return fixture.await(PROFILE, fixture.smo.backup(PROFILE, "online", logsOnly ? null : new FullBackupInfo(), null, logsOnly, null,
                label, null, "DAILY", false, false, false, null, null, false, false, null, false, false));
    }

    /**
     * Opens and closes its own repository on each call so the mounted flag is read fresh from the
     * database.
     */
    private static boolean isMounted(String label) {
        Repository repository = fixture.openRepository();
        try {
            return repository.getRepositoryManager().lookupRequiredOperationCycle(BackupOperationCycle.class, null, label, null).isMounted();
        } finally {
            repository.close();
        }
    }

    /**
     * Maps each backup of profile P by label, read in a new repository session; Collectors.toMap
     * would throw on two backups with the same label.
     */
    private static Map<String, BackupOperationCycle> backups() {
        Repository repository = fixture.openRepository();
        try {
            return repository.getRepositoryManager().processingQuery.queryBackupOperationCycles(repository.getRepositoryManager()
                    .queryProfile(PROFILE)).stream().collect(Collectors.toMap(BackupOperationCycle::getLabel, backup -> backup));
        } finally {
            repository.close();
        }
    }
}

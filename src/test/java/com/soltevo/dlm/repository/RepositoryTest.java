/*
 * Runs an H2 TCP server for the class and gives each test a new repository database on it. Each
 * database is created by RepositoryCreator and seeded with profile PROD and its current version.
 * Tests save backup, archived-log and manage cycles, commit, and check the processing and database
 * queries against them. The helpers backup and logs fill in fixed dates, labels and change
 * numbers, so each expected order and match can be traced from those numbers. One test opens a
 * second Repository on the same database to see when a change becomes visible.
 */
package com.soltevo.dlm.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.common.RepositoryException;
import com.soltevo.dlm.repository.common.RepositoryManager;
import com.soltevo.dlm.repository.database.ArchivedLogFileContainer;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.processing.ArchivelogBackupOperationCycle;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseBackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.ManageOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.ProtectionState;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.repository.schema.RepositoryCreator;
import com.soltevo.dlm.repository.schema.upgrade_2_2_to_3_0.CreateSMOTables;
import com.soltevo.dlm.utilities.GlobalContext;

/**
 * Creating a repository's tables, and the repository's records and queries as the
 * operations use them, on a repository database server.
 */
class RepositoryTest {

    /**
     * Started once for the class; "-tcpPort 0" lets the system pick a free port, and
     * "-ifNotExists" lets each new database name be created on first connect.
     */
    private static Server server;
    /**
     * Counter that gives each test its own database name: repo1, repo2 and so on.
     */
    private static int databases;

    private RepositoryDescriptor descriptor;
    private Repository repository;
    private Profile profile;
    private ProfileVersion version;

    @BeforeAll
    static void startServer(@TempDir Path directory) throws Exception {
        // The server's databases live in the class's temporary directory.
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", directory.toString()).start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void createRepository() {
        // The pre-increment makes the first name repo1; a new database per test keeps each test
        // from seeing another test's records.
        descriptor = new RepositoryDescriptor("localhost", server.getPort(), "repo" + ++databases, "smo", "secret");
        repository = RepositoryCreator.create(descriptor);
        profile = new Profile();
        profile.setName("PROD");
        repository.save(profile);
        version = new ProfileVersion();
        version.setForProfile(profile);
        repository.save(version);
        // The current version is set only after both rows are saved, and then committed, so every
        // test starts from a stored profile with one version.
        profile.setCurrentVersion(version);
        repository.commit();
    }

    @AfterEach
    void closeRepository() {
        repository.close();
    }

    @Test
    void createsTheTablesAndKeepsBackupsForTheOperations() throws Exception {
        // Runs the CREATE_TEMP_3_2_0 table script, then looks for T_OPERATIONCYCLE over plain JDBC
        // to confirm the table exists.
        new CreateSMOTables(CreateSMOTables.TableScript.CREATE_TEMP_3_2_0).run(repository, null);
        try (Connection connection = DriverManager.getConnection(descriptor.getJdbcUrl(), "smo", "secret");
                ResultSet tables = connection.getMetaData().getTables(null, null, "T_OPERATIONCYCLE", null)) {
            assertTrue(tables.next());
        }
        BackupOperationCycle older = backup(new DatabaseBackupOperationCycle(), 1000, DatabaseOperationScope.FULL);
        BackupOperationCycle newer = backup(new DatabaseBackupOperationCycle(), 2000, DatabaseOperationScope.FULL);
        // Closing and reopening with Repository.open makes the lookups below read stored rows
        // instead of objects the first repository still holds.
        repository.close();

        repository = Repository.open(descriptor);
        RepositoryManager manager = repository.getRepositoryManager();
        // A lookup by id alone, with no label and no profile, finds the older backup and, through
        // its input version, the profile.
        Profile stored = manager.lookupRequiredOperationCycle(BackupOperationCycle.class, new OperationId(older.getId()), null, null)
                .getInputProfileVersion().getForProfile();

        assertEquals("PROD", stored.getName());
        assertEquals(stored.getCurrentVersion(), version);
        // Backups come back newest first: the one starting at 2000 before the one at 1000.
        assertEquals(List.of(newer, older), manager.processingQuery.queryBackupOperationCycles(stored));
        // A lookup by the label "backup2000" within the profile finds the newer backup.
        assertEquals(newer, manager.lookupRequiredOperationCycle(BackupOperationCycle.class, null, "backup2000", stored));
        // Asking for an archivelog cycle by the id of a database backup fails, and so does a
        // lookup with neither id nor label.
        assertThrows(RepositoryException.class,
                () -> manager.lookupRequiredOperationCycle(ArchivelogBackupOperationCycle.class, new OperationId(older.getId()), null, stored));
        assertThrows(RepositoryException.class, () -> manager.lookupRequiredOperationCycle(BackupOperationCycle.class, null, null, stored));
    }

    @Test
    void backupQueriesFilterByTheGivenValuesOnly() {
        BackupOperationCycle full = backup(new DatabaseBackupOperationCycle(), 1000, DatabaseOperationScope.FULL);
        BackupOperationCycle partial = backup(new DatabaseBackupOperationCycle(), 2000, DatabaseOperationScope.PARTIAL);
        BackupOperationCycle logs = backup(new ArchivelogBackupOperationCycle(), 3000, DatabaseOperationScope.LOGS);
        // Backups start at 1000, 2000 and 3000; the partial one is then made free and PROTECTED,
        // and the log backup is made FAILED.
        partial.setFree(true);
        partial.setProtectionState(ProtectionState.PROTECTED);
        logs.setStatus(OperationCycleStatus.FAILED);
        repository.commit();
        var query = repository.getRepositoryManager().processingQuery;

        // Null filters match everything, newest first.
        assertEquals(List.of(logs, partial, full), query.queryBackupOperationCycles(profile, null, null, null));
        // Filtering on SUCCESS, not free and DAILY leaves only the full backup: the partial one is
        // free and the log backup failed.
        assertEquals(List.of(full), query.queryBackupOperationCycles(profile, OperationCycleStatus.SUCCESS, false, RetentionClass.DAILY));
        assertEquals(List.of(partial), query.queryBackupOperationCycles(profile, null, true, null, List.of(ProtectionState.PROTECTED)));
        // The non-archivelog query leaves out the log backup.
        assertEquals(List.of(partial, full), query.queryNonArchivelogBackupOperationCycles(profile, null, null, null));
        // The scopes PARTIAL and DATA match only the partial backup, since the full one has scope
        // FULL.
        assertEquals(List.of(partial), query.queryBackupOperationCycles(profile, DatabaseOperationScope.PARTIAL, DatabaseOperationScope.DATA));
        // The failed log backup appears when there is no status filter and drops out when the
        // filter is SUCCESS.
        assertEquals(List.of(logs), query.queryLogsOnlyBackupOperationCycles(profile, null, null, false));
        assertEquals(List.of(), query.queryLogsOnlyBackupOperationCycles(profile, OperationCycleStatus.SUCCESS, null, false));
    }

    @Test
    void archivelogBackupsAlongWithDataOrCoveredByNewerOnesAreTold() {
        DatabaseBackupOperationCycle data = (DatabaseBackupOperationCycle) backup(new DatabaseBackupOperationCycle(), 1000,
                DatabaseOperationScope.DATA);
        ArchivelogBackupOperationCycle along = (ArchivelogBackupOperationCycle) backup(new ArchivelogBackupOperationCycle(), 1000,
                DatabaseOperationScope.LOGS);
        // The data and along backups share start 1000, and along is marked as taken together with
        // data.
        along.setIncludedAlongWith(data);
        BackupOperationCycle oldest = backup(new ArchivelogBackupOperationCycle(), 2000, DatabaseOperationScope.LOGS);
        BackupOperationCycle middle = backup(new ArchivelogBackupOperationCycle(), 3000, DatabaseOperationScope.LOGS);
        BackupOperationCycle newest = backup(new ArchivelogBackupOperationCycle(), 4000, DatabaseOperationScope.LOGS);
        // Log ranges on thread 1: oldest holds 100-200 and 200-300, middle 100-400, newest
        // 200-500, and along 100-200.
        logs(oldest, 100, 200);
        logs(middle, 100, 200, 300);
        logs(newest, 200, 300, 400);
        logs(along, 100);
        repository.commit();
        var query = repository.getRepositoryManager().processingQuery;

        // With the last flag false, along is left out and the three pure log backups come back
        // newest first; with it true, all four come back.
        assertEquals(List.of(newest, middle, oldest), query.queryLogsOnlyBackupOperationCycles(profile, null, null, false));
        assertEquals(4, query.queryLogsOnlyBackupOperationCycles(profile, null, null, true).size());
        Map<String, Set<String>> duplicates = query.queryDuplicateArchivelogsBackupIds(profile);
        // Only oldest is a key, mapped to the newer backups that hold its logs: middle holds both
        // of its logs (100 and 200), and newest holds 200.
        assertEquals(Map.of(oldest.getId(), Set.of(middle.getId(), newest.getId())), duplicates);
        // Looking up the duplicate keys gives back the backup objects themselves.
        assertEquals(List.of(oldest), query.queryDuplicateArchiveLogBackups(duplicates.keySet()));

        var databaseQuery = repository.getRepositoryManager().databaseQuery;
        // The value is the first change of newest's last log, 400, not that log's next change,
        // 500.
        assertEquals(Map.of(1L, 400L), databaseQuery.queryLastArchivelogThreadChangeNumberForBackup(newest));
        // Change 150 lies in the 100-200 log held by middle, oldest and along, which come back by
        // start date, newest first: 3000, 2000, 1000.
        assertEquals(List.of(middle, oldest, along), databaseQuery.queryBackupForThreadChangeNumber(profile, 1, 150));
        // Change 250 lies in 200-300, held by oldest, middle and newest; the latest by start date
        // is newest.
        assertEquals(newest, databaseQuery.queryLatestBackupForThreadChangeNumber(profile, 1, 250));
        // No log of thread 2 exists, so there is no backup to return.
        assertNull(databaseQuery.queryLatestBackupForThreadChangeNumber(profile, 2, 250));
    }

    @Test
    void changesAreWrittenThroughUnlessGrouped() {
        // The mount cycle and the connect mappings are made through the global factory and are
        // never saved in this test; both are later read back through another repository.
        ManageOperationCycle mount = GlobalContext.getRepositoryFactory().processingFactory.newManageOperationCycleInstance(new Date(), 320,
                ManageOperationType.MOUNT, OperationCycleStatus.RUNNING, version, "3.2");
        BackupOperationCycle backup = backup(new DatabaseBackupOperationCycle(), 1000, DatabaseOperationScope.FULL);
        mount.setBackupMounted(backup);
        GlobalContext.getRepositoryFactory().hostFactory.newConnectMappingsContainerInstance(backup, "<mappings/>");

        // With auto-commit off, setting the mount active stays ungrouped from the database, so the
        // second repository still reads it as inactive.
        repository.setAutoCommit(false);
        mount.setIsMountActive(true);
        // A second Repository on the same database acts as a separate reader; it is closed in
        // finally.
        Repository other = new Repository(descriptor);
        try {
            assertFalse(readMount(other, mount).isMountActive());
            repository.restorePreviousAutoCommit();
            // Restoring auto-commit writes the pending change; clear makes the other repository's
            // next read fetch the mount again.
            other.clear();

            ManageOperationCycle stored = readMount(other, mount);
            assertTrue(stored.isMountActive());
            // The stored backup points back to the very same mount object as its active mount, so
            // both sides of the link were written.
            assertSame(stored, stored.getBackupMounted().getActiveMountedBy());
            assertEquals("<mappings/>", stored.getBackupMounted().getConnectMappingsUsed().getConnectMappingsXml());
        } finally {
            other.close();
        }
    }

    /**
     * Looks up the mount cycle by its id alone in the given repository.
     */
    private ManageOperationCycle readMount(Repository other, ManageOperationCycle mount) {
        return other.getRepositoryManager().lookupRequiredOperationCycle(ManageOperationCycle.class, new OperationId(mount.getId()), null,
                null);
    }

    /**
     * Fills the cycle as a successful, unprotected DAILY backup of the seeded version and saves
     * it. The start date is given in milliseconds and the label is "backup" plus that number; for
     * example, 2000 gives "backup2000".
     */
    private BackupOperationCycle backup(BackupOperationCycle backup, long startDate, DatabaseOperationScope scope) {
        backup.setStartDate(new Date(startDate));
        backup.setLabel("backup" + startDate);
        backup.setStatus(OperationCycleStatus.SUCCESS);
        backup.setScope(scope);
        backup.setRetentionClass(RetentionClass.DAILY);
        backup.setProtectionState(ProtectionState.NOT_PROTECTED);
        backup.setInputProfileVersion(version);
        repository.save(backup);
        return backup;
    }

    /**
     * Gives the backup a database holding archived logs of thread 1, each starting at one of the
     * change numbers and reaching to the next hundred.
     */
    private void logs(BackupOperationCycle backup, long... firstChangeNumbers) {
        // One database container per call; each first number f adds a log from f to f + 100, so
        // for example 300 gives 300-400.
        DatabaseInstanceContainer database = new DatabaseInstanceContainer();
        database.setForCycle(backup);
        repository.save(database);
        for (long first : firstChangeNumbers) {
            ArchivedLogFileContainer log = new ArchivedLogFileContainer();
            log.setContainer(database);
            log.setType(FileContainerType.ARCHIVED_LOG);
            log.setThreadNumber(1L);
            log.setFirstChangeNumber(first);
            log.setNextChangeNumber(first + 100);
            repository.save(log);
        }
    }
}

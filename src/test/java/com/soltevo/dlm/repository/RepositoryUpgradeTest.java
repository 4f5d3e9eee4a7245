/*
 * Tests moving one 3.1 repository to the newer layout a host at a time with
 * RepositoryUpgrader.upgradeHosts. An in-process H2 TCP server, shared by both tests, holds a
 * fresh database per test, built by repository31 with a profile and one backup for each of hostA
 * and hostB. After the first move, the named host's data reads back through Repository and the
 * other host's profile is still in C_PROFILE. A later call moves it too. The second test checks
 * the rejected cases and that a failing copy leaves a host's rows where they were.
 */
package com.soltevo.dlm.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.common.RepositoryException;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.schema.RepositoryUpgrader;
import com.soltevo.dlm.repository.schema.upgrade_2_2_to_3_0.CreateSMOTables;
import com.soltevo.dlm.repository.schema.upgrade_to_3_1.HostDataMover;

/**
 * Moving the data of named hosts of a 3.1 repository to 3.2, as its start runs it.
 */
class RepositoryUpgradeTest {

    /**
     * Shared by both tests; its port is read whenever a descriptor is built.
     */
    private static Server server;
    /**
     * Counter that gives each built repository its own database name.
     */
    private static int databases;

    @BeforeAll
    static void startServer(@TempDir Path directory) throws Exception {
        // Port 0 lets H2 pick a free port, -ifNotExists lets a connection create a missing
        // database, and -baseDir keeps the database files in the JUnit temporary directory.
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", directory.toString()).start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void movesTheNamedHostsAndKeepsTheOthersForLater() {
        RepositoryDescriptor descriptor = repository31();

        // Only hostA is named, so profile A and its backup cycle are moved and B stays behind.
        RepositoryUpgrader.upgradeHosts(descriptor, Set.of("hostA"));
        Repository repository = Repository.open(descriptor);
        try {
            Profile moved = repository.getRepositoryManager().queryProfile("A");
            assertEquals("hostA", moved.lookupTargetDatabaseCredential().getHostName());
            List<BackupOperationCycle> backups = repository.getRepositoryManager().processingQuery.queryBackupOperationCycles(moved);
            assertEquals("backupA", backups.get(0).getLabel());
            assertEquals(1, backups.get(0).getDatabaseInstanceContainer().filesSet().size());
            // B was not moved, so the repository's profile query does not find it yet.
            assertNull(repository.getRepositoryManager().queryProfile("B"));
        } finally {
            repository.close();
        }
        // After the move, the 3.1 rows of hosts not yet moved are read from C_PROFILE, which here
        // holds only B.
        assertEquals(List.of("B"), jdbc(descriptor).queryForList("SELECT NAME FROM C_PROFILE", String.class));

        // A second call for the remaining host brings B across, so both names end up in PROFILE.
        RepositoryUpgrader.upgradeHosts(descriptor, Set.of("hostB"));
        assertEquals(List.of("A", "B"), jdbc(descriptor).queryForList("SELECT NAME FROM PROFILE ORDER BY NAME", String.class));
    }

    @Test
    void refusesAVersionWithoutARuleAndRollsBackAFailingCopy() {
        RepositoryDescriptor descriptor = repository31();
        // The mover is run directly with 100 as its version argument, for which the test expects a
        // RepositoryException.
        assertThrows(RepositoryException.class, () -> new HostDataMover(Set.of("hostA")).run(new Repository(descriptor), 100));
        // Database "empty" has no 3.1 tables; the server's -ifNotExists creates it empty, and the
        // upgrade must refuse it.
        assertThrows(RepositoryException.class, () -> RepositoryUpgrader.upgradeHosts(new RepositoryDescriptor("localhost", server.getPort(),
                "empty", "smo", "secret"), Set.of("hostA")));

        RepositoryUpgrader.upgradeHosts(descriptor, Set.of("hostA"));
        // A cycle row with id cycleB already in the new OPERATIONCYCLE table is set up so that
        // copying hostB's backup cycle fails.
        jdbc(descriptor).update("INSERT INTO OPERATIONCYCLE (DTYPE, ID) VALUES (?, ?)", "DatabaseBackupOperationCycle", "cycleB");
        assertThrows(RepositoryException.class, () -> RepositoryUpgrader.upgradeHosts(descriptor, Set.of("hostB")));
        // A is still present from the earlier successful move.
        assertEquals(1, jdbc(descriptor).queryForObject("SELECT COUNT(*) FROM PROFILE WHERE NAME = ?", Integer.class, "A"));
        // The failed move of B is rolled back: no B in PROFILE, and B's row still in C_PROFILE.
        assertEquals(0, jdbc(descriptor).queryForObject("SELECT COUNT(*) FROM PROFILE WHERE NAME = ?", Integer.class, "B"));
        assertEquals(1, jdbc(descriptor).queryForObject("SELECT COUNT(*) FROM C_PROFILE WHERE NAME = ?", Integer.class, "B"));
    }

    /**
     * @return a new repository of schema 3.1 with a profile and a backup on each of hostA and hostB
     */
    private static RepositoryDescriptor repository31() {
        // The pre-increment makes the first database "old1", then "old2", so the two tests never
        // share data.
        RepositoryDescriptor descriptor = new RepositoryDescriptor("localhost", server.getPort(), "old" + ++databases, "smo", "secret");
        // Builds the 3.1 schema in the new database before any rows are inserted.
        new CreateSMOTables(CreateSMOTables.TableScript.CREATE_3_1_0).run(new Repository(descriptor), null);
        JdbcTemplate jdbc = jdbc(descriptor);
        // Each row is linked by ids derived from the name, e.g. for "A": profileA → versionA →
        // credentialA on hostA, with cycleA, databaseA and fileA under it.
        for (String name : List.of("A", "B")) {
            jdbc.update("INSERT INTO PROFILE (ID, NAME, CURRENTVERSION_ID, ARCHIVELOGBACKUPSEPARATED) VALUES (?, ?, ?, ?)", "profile" + name,
                    name, "version" + name, false);
            jdbc.update("INSERT INTO PROFILEVERSION (ID, FORPROFILE_ID, TARGETDATABASECREDENTIAL_ID) VALUES (?, ?, ?)", "version" + name,
                    "profile" + name, "credential" + name);
            jdbc.update("INSERT INTO TARGETDATABASECREDENTIAL (ID, HOSTNAME, SID) VALUES (?, ?, ?)", "credential" + name, "host" + name,
                    "ORCL");
            jdbc.update("INSERT INTO OPERATIONCYCLE (DTYPE, ID, LABEL, STATUS, SCOPE, INPUTPROFILEVERSION_ID, REPOSITORYVERSION, FORCED, FREE,"
                    + " HOTBACKUP) VALUES (?, ?, ?, ?, ?, ?, 310, FALSE, FALSE, FALSE)", "DatabaseBackupOperationCycle", "cycle" + name, "backup"
                    + name, "SUCCESS", "FULL", "version" + name);
            jdbc.update("INSERT INTO DATABASEINSTANCECONTAINER (ID, FORCYCLE_ID, NAME, INARCHIVELOGMODE) VALUES (?, ?, ?, FALSE)", "database"
                    + name, "cycle" + name, "ORCL");
            jdbc.update("INSERT INTO FILECONTAINER (DTYPE, ID, CONTAINER_ID, TYPE, NAME) VALUES (?, ?, ?, ?, ?)", "FileContainer", "file"
                    + name, "database" + name, "DATA", "/data/users01.dbf");
        }
        return descriptor;
    }

    private static JdbcTemplate jdbc(RepositoryDescriptor descriptor) {
        // DriverManagerDataSource opens a new connection for each query, so every call sees what
        // earlier transactions committed.
        return new JdbcTemplate(new DriverManagerDataSource(descriptor.getJdbcUrl(), descriptor.getUsername(), descriptor.getPassword()));
    }
}

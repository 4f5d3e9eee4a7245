/*
 * Each test builds what it needs under the class's temporary directory: the two session tests
 * create sample instances and drive a DatabaseSession on them through a credential from
 * credential(), and the last starts an H2 TCP server with two repositories to check how
 * CredentialManager resolves a profile. The directory property is set once before any test, so
 * every instance made here lives below that directory.
 */
package com.soltevo.dlm.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.h2.tools.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.api.soap.common.UserCredentials;
import com.soltevo.dlm.auth.CredentialManager;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.repository.schema.RepositoryCreator;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.oracle.common.OracleState;
import com.soltevo.oracle.database.DatabaseStateTarget;
import com.soltevo.oracle.database.OracleDatabase;
import com.soltevo.oracle.database.OracleDatabaseFactory;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.database.SampleInstance;
import com.soltevo.oracle.database.recovery.RecoveryPoint;
import com.soltevo.oracle.database.recovery.RecoveryScope;
import com.soltevo.oracle.database.recovery.RecoveryTarget;
import com.soltevo.oracle.database.recovery.RedoLogDefinition;
import com.soltevo.oracle.database.recovery.RedoLogRequest;
import com.soltevo.snapfile.api.ConnectionInfo;
import com.soltevo.snapfile.api.SnapFileService;
import com.soltevo.snapfile.api.SnapPointGroupArtifact;

/**
 * The sessions on a profile's target database and the resolution of a user's profiles to
 * repositories.
 */
class SessionsTest {

    @TempDir
    static Path directory;

    @BeforeAll
    static void useStandInDirectory() {
        System.setProperty("dlm.standin.dir", directory.resolve("standin").toString());
    }

    @Test
    void recoveryAsksForTheFirstMissingArchivedLogAndTakesItFromAConnectedBackup() throws Exception {
        SnapFileService storage = new SnapFileService();
        SnapPointGroupArtifact backup;
        List<String> dataFiles;
        File missingLog;
        // The handle that created the instance is closed here; the session below reaches the
        // instance afresh through the credential.
        try (OracleDatabaseInstance instance = SampleInstance.create("RCV1", "scott", "tiger")) {
            dataFiles = instance.getDataFiles().stream().map(OracleDatabaseInstance.DataFile::getName).collect(Collectors.toList());
            // The data files are captured between beginBackup and endBackup, so the backup holds
            // the state before the write below.
            instance.beginBackup();
            backup = storage.createSnapPointGroup("backup1", dataFiles);
            instance.endBackup();
            instance.switchLogfile();
            instance.write("USERS", "after the backup");
            // The second switch archives the log that holds the write; its returned sequence
            // number names that log as RCV1_1_<sequence>_1.arc in the first archive destination.
            long sequence = instance.switchLogfile();
            missingLog = new File(instance.getArchiveDestinations().get(0), "RCV1_1_" + sequence + "_1.arc");
        }
        DatabaseSession session = new DatabaseSession(credential("RCV1", "scott", "tiger"), new OracleDatabaseFactory());
        session.initializeTargetDatabase(false);
        OracleDatabase database = session.getTargetOracleDatabase();
        // Shutdown, restore from the backup and mount must come in this order: recovery runs on a
        // mounted database whose files predate the write.
        database.transitionLocalInstanceState(OracleState.SHUTDOWN, DatabaseStateTarget.EXACTLY);
        storage.restore(backup, dataFiles, false, false, null);
        database.transitionLocalInstanceState(OracleState.MOUNTED, DatabaseStateTarget.EXACTLY);
        File elsewhere = directory.resolve("copied-backup").toFile();
        elsewhere.mkdirs();
        // Moving the archived log out of its destination makes it missing, so recovery stops
        // there.
        Files.move(missingLog.toPath(), new File(elsewhere, missingLog.getName()).toPath());
        // The sixth space-separated field of the log's first line is read as the change number
        // that the request below must name.
        String firstChange = Files.readAllLines(new File(elsewhere, missingLog.getName()).toPath()).get(0).split(" ")[5];
        DatabaseInstanceContainer container = new DatabaseInstanceContainer();
        container.setName("RCV1");
        RecoveryTarget complete = new RecoveryTarget(RedoLogDefinition.AUTOMATIC, RecoveryPoint.ALL_LOGS, null, null, RecoveryScope.DATABASE,
                null);

        // With no backup connections, recovery asks for thread 1 and that change, the first log it
        // cannot find.
        assertEquals(new RedoLogRequest(1L, Long.valueOf(firstChange)),
                session.executeDatabaseRecoveryWithBackup(container, Map.of(), complete, false, false));
        // Mapping the container to a connection that names the copy's directory lets recovery
        // fetch the log and finish, which it shows by returning null.
        assertNull(session.executeDatabaseRecoveryWithBackup(container, Map.of(container, new ConnectionInfo(Map.of("copy", elsewhere))),
                complete, false, false));
        database.transitionLocalInstanceState(OracleState.OPEN, DatabaseStateTarget.AT_OR_ABOVE);
        // The text written after the backup is back in the second data file, proving the moved log
        // was applied.
        assertTrue(Files.readString(Path.of(dataFiles.get(1))).contains("after the backup"));
        session.close();
    }

    @Test
    void onlyAForcedOperationChangesTheDatabaseState() {
        SampleInstance.create("DOWN1", "scott", "tiger").close();
        DatabaseSession session = new DatabaseSession(credential("DOWN1", "scott", "tiger"), new OracleDatabaseFactory());
        session.initializeTargetDatabase(false);
        // Any state at or below NOMOUNT leaves the database short of mounted.
        session.getTargetOracleDatabase().transitionLocalInstanceState(OracleState.NOMOUNT, DatabaseStateTarget.AT_OR_BELOW);

        // Without force the session refuses to change the state; with force it brings the instance
        // up to mounted.
        assertThrows(OperationException.class, () -> session.transitionDatabaseIfNeededAndForced(false));
        session.transitionDatabaseIfNeededAndForced(true);
        assertEquals(OracleState.MOUNTED, session.getTargetOracleDatabase().getLocalInstance().getState());
        // A wrong password fails as early as initializeTargetDatabase.
        assertThrows(RuntimeException.class, () -> new DatabaseSession(credential("DOWN1", "scott", "wrong"), new OracleDatabaseFactory())
                .initializeTargetDatabase(false));
        session.close();
    }

    @Test
    void aProfileResolvesToTheRepositoryOfTheUserThatHoldsIt() throws Exception {
        // Port 0 lets H2 pick a free port, and -ifNotExists lets a client create the repository
        // databases under the base directory.
        Server server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", directory.resolve("repositories").toString())
                .start();
        try {
            RepositoryConnectionInfo first = new RepositoryConnectionInfo("localhost", server.getPort(), "first", "smo", "secret");
            RepositoryConnectionInfo second = new RepositoryConnectionInfo("localhost", server.getPort(), "second", "smo", "secret");
            RepositoryCreator.create(new RepositoryDescriptor(first)).close();
            // Only the second repository holds the profile PROD.
            Repository repository = RepositoryCreator.create(new RepositoryDescriptor(second));
            Profile profile = new Profile();
            profile.setName("PROD");
            repository.save(profile);
            repository.close();
            CredentialManager credentials = new CredentialManager(new UserCredentials("oracle",
                    List.of(new RepositoryMapping(first), new RepositoryMapping(second))));

            // Both repositories are mapped for the user, yet PROD resolves to the one that holds
            // it.
            assertEquals("second", credentials.repositoryDescriptorFromProfile("PROD").getDatabaseName());
            // A profile held by no mapped repository raises SmoException.
            assertThrows(SmoException.class, () -> credentials.repositoryConnectionInfoFromProfile("TEST"));
            // The database name matches regardless of case, but the user name must match too: smo
            // finds the mapping and other does not.
            assertEquals(second, credentials.findRepositoryMapping("SECOND", "smo").getRepositoryConnectionInfo());
            assertThrows(SmoException.class, () -> credentials.findRepositoryMapping("second", "other"));
        } finally {
            server.stop();
        }
    }

    /**
     * The credential points at an instance on this host, with the password given in plain text.
     */
    private static TargetDatabaseCredential credential(String sid, String user, String password) {
        TargetDatabaseCredential credential = new TargetDatabaseCredential();
        credential.setSid(sid);
        credential.setHostName(Utils.getLocalHostName());
        credential.setUsername(user);
        credential.setPlaintextPassword(password);
        return credential;
    }
}

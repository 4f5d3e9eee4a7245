/*
 * Runs backup, restore, restore preview, inquiry and plug-in check operations on the sample
 * instance of one shared fixture. Each test first takes its own labelled backup of profile P.
 * Writes go through a new OracleDatabaseInstance and return the change number of the write, which
 * the SCN test uses as its stopping point. Restored content is checked by reading the USERS data
 * file under the fixture's storage directory as text.
 */
package com.soltevo.dlm.process.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.RecoveryType;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.server.ServerFixture;
import com.soltevo.dlm.ui.facade.SmVolumeRestoreMode;
import com.soltevo.oracle.common.OracleState;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.platform.OracleEnvironment;
import com.soltevo.snapfile.api.restore.RestoreResult;

/**
 * The rules of restore and recovery, and of the other operations that read the backups and the
 * plug-ins, run as the server runs them on the sample instance.
 */
class RestoreOperationsTest {

    /**
     * The profile that every test backs up and restores, created once in start.
     */
    private static final String PROFILE = "P";

    @TempDir
    static Path directory;

    static ServerFixture fixture;

    /**
     * Path of the USERS data file in the fixture's storage layout, read as text after restores.
     */
    static Path users;

    @BeforeAll
    static void start() throws Exception {
        fixture = new ServerFixture(directory);
        // Resolved once here; the SCN and gap tests read this file after their restores.
        users = directory.resolve("standin/storage/filer1/ORCL_data/users01.dbf");
        Operations.run(new ProfileCreateOperation(fixture.session, PROFILE, "secret", new DatabaseConnectionInfo(ServerFixture.SID,
                Utils.getLocalHostName(), null, null, ServerFixture.SID), null, null, null, null, null, null, null, null, null, null));
    }

    @AfterAll
    static void stop() {
        fixture.stop();
    }

    @Test
    void recoveryToAChangeStopsAfterItAndNeedsEveryDataFile() throws Exception {
        backup("incomplete");
        // The change number of the "kept" write is where recovery must stop; "lost" is written
        // after it and must not survive.
        RecoveryType until = recovery("SCN");
        until.setUntilScn(write("kept", false));
        write("lost", false);

        // Restoring only USERS to a change number is refused, because such recovery needs every
        // data file. The second call selects no subset and sets the ninth argument to true, and it
        // succeeds.
        assertThrows(OperationException.class, () -> Operations.run(new RestoreOperation(fixture.session, PROFILE, "incomplete", null,
                null, Set.of("USERS"), false, until, false, null, true, null, null, null)));
        Operations.run(new RestoreOperation(fixture.session, PROFILE, "incomplete", null, null, null, false, until, true, null, true, null,
                null, null));
        String content = Files.readString(users);
        assertTrue(content.contains("kept"));
        assertFalse(content.contains("lost"));
    }

    @Test
    void recoveryStopsAtAMissingArchivedLog() throws Exception {
        backup("gap");
        // Each write is followed by a log switch, so both land in archived logs before the newest
        // file in the archive directory is moved aside to make a gap.
        write("first", true);
        write("second", true);
        File[] logs = directory.resolve("standin/storage/filer1/ORCL_arch").toFile().listFiles();
        // The file with the latest modification time is taken as the log holding the last write.
        File missing = List.of(logs).stream().max((one, other) -> Long.compare(one.lastModified(), other.lastModified())).get();
        File aside = new File(directory.toFile(), missing.getName());
        assertTrue(missing.renameTo(aside));

        // Recovery over all logs must fail at the gap and leave the instance MOUNTED rather than
        // open.
        OperationException error = assertThrows(OperationException.class, () -> Operations.run(new RestoreOperation(fixture.session,
                PROFILE, "gap", null, null, null, false, recovery("ALL_LOGS"), true, null, true, null, null, null)));
        assertEquals(OracleState.MOUNTED, state());
        // The assertion message is the restore's error, shown if moving the log back fails; once
        // the log is back, the same restore runs through and "second" is recovered.
        assertTrue(aside.renameTo(missing), error.getMessage());
        Operations.run(new RestoreOperation(fixture.session, PROFILE, "gap", null, null, null, false, recovery("ALL_LOGS"), true, null,
                true, null, null, null));
        assertTrue(Files.readString(users).contains("second"));
    }

    @Test
    void wholeVolumesAreRestoredOnlyWhenEveryFileInThemIsOrTheModeOverrides() throws Exception {
        backup("preview");

        // With no mode the files are restored one by one, OVERRIDE restores whole volumes, and
        // REQUIRE is refused for this backup.
        assertEquals(Set.of(RestoreResult.FILE), methods(null));
        assertEquals(Set.of(RestoreResult.VOLUME), methods(SmVolumeRestoreMode.OVERRIDE));
        assertThrows(OperationException.class, () -> methods(SmVolumeRestoreMode.REQUIRE));
    }

    @Test
    void inquiryAnswersEachRequestLine() throws Exception {
        backup("inquired");

        // Two request lines: the backup label with the USERS file path, and "#NULL" with a path
        // that does not exist.
        List<String> lines = Operations.run(new BackintInquireOperation(fixture.session, PROFILE, "file", true, new String[] {
            "inquired " + users, "#NULL /no/such/file"}, null, null, null, 0)).getOutputLines();
        // There is one answer per request line, in the same order; the second request comes back
        // prefixed with #NOTFOUND.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("#BACKUP "), lines.get(0));
        assertEquals("#NOTFOUND #NULL /no/such/file", lines.get(1));
    }

    @Test
    void pluginCheckNamesMisplacedEntries() throws Exception {
        Path plugins = directory.resolve("config/plugins");
        // One script sits in a proper pre folder, an empty "during" folder is added, and a script
        // is placed straight in backup; the check must name exactly the last two.
        Files.createDirectories(plugins.resolve("backup/create/pre"));
        Files.write(plugins.resolve("backup/create/pre/quiesce.sh"), List.of("true"));
        Files.createDirectories(plugins.resolve("backup/create/during"));
        Files.write(plugins.resolve("backup/stray.sh"), List.of("true"));

        // The check runs for the OS user running the test.
        List<String> problems = Operations.run(new PluginStructureCheckOperation(fixture.session, System.getProperty("user.name")))
                .getProblems();
        assertEquals(2, problems.size(), problems.toString());
        assertTrue(problems.stream().anyMatch(problem -> problem.contains("during")));
        assertTrue(problems.stream().anyMatch(problem -> problem.contains("stray.sh")));
    }

    /**
     * Previews a restore of the "preview" backup with the given volume mode and collects the
     * distinct restore methods of its results.
     */
    private static Set<String> methods(SmVolumeRestoreMode mode) throws Exception {
        return Operations.run(new RestorePreviewOperation(fixture.session, PROFILE, "preview", null, null, null, false, null, true, null,
                false, null, mode, null)).getRestoreResults().stream().map(RestoreResult::getRestoreMethod).collect(Collectors.toSet());
    }

    /**
     * Online full backup of P under the given label, kept as UNLIMITED.
     */
    private static void backup(String label) throws Exception {
        Operations.run(new BackupOperation(fixture.session, PROFILE, DatabaseOperationMode.ONLINE, new FullBackupInfo(), null, false, label,
                null, RetentionClass.UNLIMITED, Boolean.FALSE, null, null, null, false, false, null, false, false));
    }

    /**
     * Writes the text to USERS, switches the log file if asked, and returns the change number that
     * the write reported.
     */
    private static long write(String text, boolean switchLog) {
        try (OracleDatabaseInstance instance = new OracleDatabaseInstance(new OracleEnvironment(ServerFixture.SID))) {
            long change = instance.write("USERS", text);
            if (switchLog) {
                instance.switchLogfile();
            }
            return change;
        }
    }

    /**
     * Current state of the sample instance, read through a connection that is closed straight
     * afterwards.
     */
    private static OracleState state() {
        try (OracleDatabaseInstance instance = new OracleDatabaseInstance(new OracleEnvironment(ServerFixture.SID))) {
            return instance.getState();
        }
    }

    /**
     * A recovery setting holding only the mode, such as "SCN" or "ALL_LOGS"; for SCN the caller
     * sets the stopping change afterwards.
     */
    private static RecoveryType recovery(String mode) {
        RecoveryType recovery = new RecoveryType();
        recovery.setRecoveryMode(mode);
        return recovery;
    }
}

/*
 * Runs clone, clone-split and clone-removal operations against the fixture's sample instance
 * through Operations.run. It checks their effects both inside the cloned instance and in the
 * repository's in-use check of the backup. The start method creates profile P, writes a marker
 * into USERS, takes an online full backup labelled "base" and then writes a second marker. Every
 * clone therefore comes from a backup that holds the first marker but not the second. All tests
 * share that backup and the static fixture, and each clone gets its own SID and directory. usedBy
 * opens a new repository on every call so it sees what the operations have stored.
 */
package com.soltevo.dlm.process.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.SplitStartResult;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.server.ServerFixture;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.platform.OracleEnvironment;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

/**
 * Clones of the sample instance and their splits, run as the server runs the operations.
 */
class CloneOperationsTest {

    /**
     * Name of the single profile the class uses, created once in start and named by every
     * operation.
     */
    private static final String PROFILE = "P";

    /**
     * Static, so JUnit makes one temporary directory for the whole class; the fixture and the
     * clone directories cln1, cln3 and cln4 live under it.
     */
    @TempDir
    static Path directory;

    /**
     * Shared server fixture, built before the first test and stopped after the last one.
     */
    static ServerFixture fixture;

    @BeforeAll
    static void start() throws Exception {
        fixture = new ServerFixture(directory);
        createProfile(PROFILE, ServerFixture.SID);
        // The order matters: this marker goes in before the backup and must show up in every
        // clone, while the one written after the backup must not.
        write("before the backup");
        // The label "base" given here is the backup that every clone operation and the clone
        // template name as their source.
        Operations.run(new BackupOperation(fixture.session, PROFILE, DatabaseOperationMode.ONLINE, new FullBackupInfo(), null, false, "base",
                null, RetentionClass.UNLIMITED, Boolean.FALSE, null, null, null, false, false, null, false, false));
        write("after the backup");
    }

    @AfterAll
    static void stop() {
        fixture.stop();
    }

    @Test
    void cloneAppliesItsSpecificationAndStopsAtTheBackup() throws Exception {
        Path files = directory.resolve("cln1");
        // The extra SQL creates table MARK in the clone; the row count below can only succeed if
        // the specification's statements were applied.
        clone("CLN1", files, "<sql-statements><sql-statement>CREATE TABLE MARK (X INT)</sql-statement></sql-statements>");

        try (OracleDatabaseInstance clone = new OracleDatabaseInstance(new OracleEnvironment("CLN1"))) {
            // The control file and both redo members must be exactly the paths the specification
            // named under cln1, with group 1 first.
            assertEquals(List.of(files.resolve("control01.ctl").toString()), clone.getJDBCTemplate().query("SELECT NAME FROM V$CONTROLFILE",
                    row -> row.getString("NAME")));
            assertEquals(List.of(files.resolve("redo1.log").toString(), files.resolve("redo2.log").toString()), clone.getJDBCTemplate().query(
                    "SELECT MEMBER FROM V$LOGFILE ORDER BY GROUP#", row -> row.getString("MEMBER")));
            // The specification sets open_cursors to 300 and gives processes a <default/> element;
            // the test expects that to leave processes with no value.
            assertEquals("300", clone.getParameter("open_cursors"));
            assertNull(clone.getParameter("processes"));
            assertEquals(List.of(0L), clone.getJDBCTemplate().query("SELECT COUNT(*) N FROM MARK", row -> row.getLong("N")));
            // The scott/tiger login of the source instance must still work in the clone.
            assertTrue(clone.checkPassword("scott", "tiger"));
            // The second data file is read as plain text and must hold only the marker written
            // before the backup, showing that recovery stopped at the backup.
            String users = Files.readString(Path.of(clone.getDataFiles().get(1).getName()));
            assertTrue(users.contains("before the backup"));
            assertFalse(users.contains("after the backup"));
        }
    }

    @Test
    void aCloneThatFailsIsTakenDownAndAClonedBackupIsInUse() throws Exception {
        // Fetches the clone template of the "base" backup and passes it unchanged, with SID CLN2
        // and label "failed"; the operation is expected to throw.
        String template = Operations.run(new CloneTemplateOperation(fixture.session, PROFILE, "base", null)).getCloneSpecification();
        assertThrows(RuntimeException.class, () -> Operations.run(new CloneOperation(fixture.session, PROFILE, "base", null, "CLN2", null,
                "failed", null, template, null, false, null, null, null)));
        // After the failure, no CLN2 instance may exist and no in-use entry may name the label
        // "failed".
        assertFalse(OracleDatabaseInstance.exists(new OracleEnvironment("CLN2")));
        assertFalse(usedBy("failed"));

        // An empty extra part gives a clone with just the files and parameters that clone() always
        // writes.
        clone("CLN3", directory.resolve("cln3"), "");
        assertTrue(usedBy("CLN3"));
        // Removing the clone must both take down its instance and clear the backup's in-use entry.
        Operations.run(new ManageRemoveCloneOperation(fixture.session, new HashSet<String>(), PROFILE, "CLN3", null, false));
        assertFalse(OracleDatabaseInstance.exists(new OracleEnvironment("CLN3")));
        assertFalse(usedBy("CLN3"));
    }

    @Test
    void onlyASplitThatEndsFreesTheBackup() throws Exception {
        clone("CLN4", directory.resolve("cln4"), "");
        // The first split is stopped through its job id and then polled, so that its end is
        // recorded before the status is read.
        SplitStartResult stopped = split("CLN4", "stopped");
        Operations.run(new StopCloneSplitOperation(fixture.session, PROFILE, "stopped", null, stopped.getJobId(), "CLONEP"));
        poll(stopped);
        // A stopped split ends as FAILED, and the backup stays in use by CLN4.
        assertEquals("FAILED", Operations.run(new SplitOperationStatusOperation(fixture.session, PROFILE, "stopped", null))
                .getOperationStatus());
        assertTrue(usedBy("CLN4"));

        SplitStartResult done = split("CLN4", "done");
        // Right after it starts, the second split reports RUNNING; only after polling does it
        // reach progress 100 and free the backup.
        assertEquals("RUNNING", Operations.run(new SplitOperationStatusOperation(fixture.session, PROFILE, "done", null)).getOperationStatus());
        poll(done);
        assertEquals(100, Operations.run(new SplitResultOperation(fixture.session, PROFILE, "done", null)).getProgress());
        assertFalse(usedBy("CLN4"));
    }

    /**
     * Builds a specification with one control file and two 1M redo groups under files,
     * open_cursors set to 300 and processes reset to its default, and inserts more inside
     * database-specification. It then clones "base" using sid as both the instance name and the
     * label.
     */
    private static void clone(String sid, Path files, String more) throws Exception {
        String spec = "<clone-specification xmlns='urn:dlm:clonespec:psc'><database-specification><controlfiles><file>" + files.resolve(
                "control01.ctl") + "</file></controlfiles><redologs>" + group(files, 1) + group(files, 2) + "</redologs><parameters>"
                + "<parameter><name>open_cursors</name><value>300</value></parameter><parameter><name>processes</name><default/></parameter>"
                + "</parameters>" + more + "</database-specification></clone-specification>";
        Operations.run(new CloneOperation(fixture.session, PROFILE, "base", null, sid, null, sid, null, spec, null, false, null, null, null));
    }

    /**
     * One redo group element; for example, number 2 gives redo2.log under files, group number 2
     * and size 1M.
     */
    private static String group(Path files, int number) {
        return "<redogroup><file>" + files.resolve("redo" + number + ".log") + "</file><number>" + number + "</number><size>1M</size>"
                + "</redogroup>";
    }

    /**
     * Starts a split of the clone, connecting to it by its SID on the local host; the result
     * carries the job, operation and history ids that stopping and polling need.
     */
    private static SplitStartResult split(String clone, String label) throws Exception {
        return Operations.run(new CloneSplitOperation(fixture.session, new DatabaseConnectionInfo(clone, Utils.getLocalHostName(), null, null,
                clone), new HashSet<String>(), PROFILE, clone, null, label, null, "CLONEP"));
    }

    /**
     * Runs the poller for the split's job, operation and history ids; the tests call it before
     * reading a split's final status.
     */
    private static void poll(SplitStartResult split) throws Exception {
        Operations.run(new SplitPollerOperation(fixture.session, PROFILE, split.getJobId(), null, split.getOperationId(), split
                .getCloneSplitOperationHistoryId()));
    }

    /**
     * @return whether the clone of that label holds the backup in use
     */
    private static boolean usedBy(String clone) {
        // A new repository per call, closed in finally, so each check reads what the operations
        // have stored by then.
        Repository repository = fixture.openRepository();
        try {
            // The class takes only the one "base" backup, so the first backup cycle of P is that
            // backup.
            BackupOperationCycle backup = repository.getRepositoryManager().processingQuery.queryBackupOperationCycles(repository
                    .getRepositoryManager().queryProfile(PROFILE)).get(0);
            // The check's error text names the clones holding the backup; the label is matched
            // with a space on each side so that a label appearing inside a longer word does not
            // count.
            return backup.checkInUse(new SnapFileArtifactInspector(), false).getErrorsAsString().contains(" " + clone + " ");
        } finally {
            repository.close();
        }
    }

    private static void createProfile(String name, String sid) throws Exception {
        // Creates the profile with password "secret" and a target of the given SID on the local
        // host; all other settings are left null.
        Operations.run(new ProfileCreateOperation(fixture.session, name, "secret", new DatabaseConnectionInfo(sid, Utils
                .getLocalHostName(), null, null, sid), null, null, null, null, null, null, null, null, null, null));
    }

    private static void write(String text) {
        // Writes the text into USERS on the sample instance and then switches the log file, so the
        // write sits in a log that has been switched out.
        try (OracleDatabaseInstance instance = new OracleDatabaseInstance(new OracleEnvironment(ServerFixture.SID))) {
            instance.write("USERS", text);
            instance.switchLogfile();
        }
    }
}

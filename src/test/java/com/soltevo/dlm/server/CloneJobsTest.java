/*
 * Runs the clone operations end to end through a ServerFixture started once for the class, with
 * profile P and one full backup labelled base from which every clone is made. The helper clone
 * builds a clone specification whose files live under a directory named after the SID, then waits
 * for the result. split starts a clone split that also names a new profile, and awaitSplits polls
 * the server status until no split runs. Results are checked through the service and through
 * repository lookups of the profiles generated for splits or detached clones. Each test uses its
 * own SIDs, labels and profile names, so the shared state does not mix.
 */
package com.soltevo.dlm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.CloneInfo;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.SplitStartResult;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.server.split.CloneSplitStage;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.platform.OracleEnvironment;

/**
 * The clone jobs through the service: clone, list and show, update and template,
 * delete and detach, split and the profile chained to a split or detached clone.
 */
class CloneJobsTest {

    private static final String PROFILE = "P";

    @TempDir
    static Path directory;

    static ServerFixture fixture;

    @BeforeAll
    static void startServer() throws Exception {
        fixture = new ServerFixture(directory);
        fixture.createProfile(PROFILE);
        // Made once so that every test can clone from the backup labelled base.
        fixture.await(PROFILE, fixture.smo.backup(PROFILE, "online", new FullBackupInfo(), null, false, null, "base", null, "DAILY", false,
                false, false, null, null, false, false, null, false, false));
    }

    @AfterAll
    static void stopServer() {
        fixture.stop();
    }

    @Test
    void clonesListsShowsAndUpdatesAClone() throws Exception {
        // The helper uses the SID as the clone's label as well, so "CLN1" finds it both ways.
        assertEquals(0, clone("CLN1").getErrorCode());

        CloneInfo listed = fixture.smo.cloneListStart(PROFILE, 10).getClones().stream().filter(clone -> "CLN1".equals(clone.getLabel()))
                .findFirst().get();
        assertEquals("CLN1", listed.getSid());
        assertEquals(0, fixture.await(PROFILE, fixture.smo.cloneUpdate(PROFILE, "CLN1", null, "changed")).getErrorCode());
        assertEquals("changed", fixture.smo.cloneShow(PROFILE, "CLN1", null).getComment());
        // The test expects an error when the label and the clone's own id are given together.
        assertNotEquals(0, fixture.smo.cloneShow(PROFILE, "CLN1", new OperationId(listed.getCloneId())).getErrorCode());
        // The template is built from the base backup and names its control file.
        assertTrue(fixture.smo.generateCloneTemplate(PROFILE, "base", null).getCloneSpecification().contains("control01.ctl"));
    }

    @Test
    void deletesAClone() throws Exception {
        clone("CLN2");
        fixture.createProfile("OTHER");
        // A profile that does not own the clone may not delete it, and the instance must survive
        // the attempt.
        assertNotEquals(0, fixture.await("OTHER", fixture.smo.cloneDelete("OTHER", "CLN2", null, false)).getErrorCode());
        assertTrue(OracleDatabaseInstance.exists(new OracleEnvironment("CLN2")));

        assertEquals(0, fixture.await(PROFILE, fixture.smo.cloneDelete(PROFILE, "CLN2", null, false)).getErrorCode());
        assertFalse(OracleDatabaseInstance.exists(new OracleEnvironment("CLN2")));
    }

    @Test
    void splitsACloneChainsAProfileToItAndDetachesIt() throws Exception {
        clone("CLN3");
        assertTrue(fixture.smo.cloneSplitEstimate(PROFILE, "CLN3", null).getEstimatedBytes() > 0);

        // Start the split, then wait for it to finish before reading its status.
        split("CLN3", "SPLIT3", "SPLITP");
        awaitSplits();
        assertEquals("SUCCESS", fixture.smo.getSplitOperationStatus(PROFILE, "SPLIT3", null).getOperationStatus());
        // The profile created by the split records P as the profile it was generated for.
        assertEquals(PROFILE, autoGenProfile("SPLITP"));
        // Once split, SPLIT3 is no longer shown or deleted as a clone of P.
        assertNotEquals(0, fixture.smo.cloneShow(PROFILE, "SPLIT3", null).getErrorCode(), "a split is no clone");
        assertNotEquals(0, fixture.await(PROFILE, fixture.smo.cloneDelete(PROFILE, "SPLIT3", null, false)).getErrorCode());

        // Detaching is synchronous, and its operation id is used for the chaining below.
        SnapManagerResult detached = fixture.smo.cloneDetachSync(PROFILE, "CLN3", null);
        assertEquals(0, detached.getErrorCode());
        assertTrue(OracleDatabaseInstance.exists(new OracleEnvironment("CLN3")));
        OperationId created = fixture.smo.profileCreateSynch("DETACHEDP", "secret", target("CLN3"), null, null, null, null, null, null, null,
                null, null, null).getOperationId();
        // Chains the newly created DETACHEDP to P using the detach and create operation ids;
        // autoGenProfile then reports P.
        assertEquals(0, fixture.smo.profileChaining("DETACHEDP", PROFILE, detached.getOperationId(), created).getErrorCode());
        assertEquals(PROFILE, autoGenProfile("DETACHEDP"));
    }

    @Test
    void stopsASplitAndRemovesItsRecord() throws Exception {
        clone("CLN4");
        split("CLN4", "SPLIT4", "STOPPEDP");
        // Polls every 50 ms, with no time limit, until the split reports its in-progress stage, so
        // the stop below hits a running split.
        while (!CloneSplitStage.CLONE_SPLIT_IN_PROGRESS.getDetailedMessage().equals(fixture.smo.getSplitResult(PROFILE, "SPLIT4", null)
                .getStageMessage())) {
            Thread.sleep(50);
        }

        assertEquals(0, fixture.smo.stopCloneSplit(PROFILE, "SPLIT4", null).getErrorCode());
        awaitSplits();
        fixture.await(PROFILE, new SnapManagerResult());
        // A stopped split ends as FAILED and creates no profile.
        assertEquals("FAILED", fixture.smo.getSplitOperationStatus(PROFILE, "SPLIT4", null).getOperationStatus());
        assertNull(autoGenProfile("STOPPEDP"));
        assertEquals(0, fixture.smo.removeSplit(PROFILE, "SPLIT4", null).getErrorCode());
        // After its record is removed, the split's status can no longer be found.
        assertNotEquals(0, fixture.smo.getSplitOperationStatus(PROFILE, "SPLIT4", null).getErrorCode());
    }

    private static SnapManagerResult clone(String sid) throws InterruptedException {
        Path files = directory.resolve(sid);
        // One control file and one 1M redo group, both under a directory named after the SID, so
        // clones never share files.
        String spec = "<clone-specification xmlns='urn:dlm:clonespec:psc'><database-specification><controlfiles><file>" + files.resolve(
                "control01.ctl") + "</file></controlfiles><redologs><redogroup><file>" + files.resolve("redo1.log") + "</file><number>1"
                + "</number><size>1M</size></redogroup></redologs><parameters/></database-specification></clone-specification>";
        return fixture.await(PROFILE, fixture.smo.clone(PROFILE, "base", null, sid, null, sid, null, spec, null, false, null, null, null));
    }

    private static SplitStartResult split(String clone, String label, String newProfile) {
        // The new profile is given the clone's SID as its database.
        SplitStartResult started = fixture.smo.startCloneSplit(PROFILE, clone, null, label, null, newProfile, "secret", target(clone), null,
                null, null, null, null, null, null, null, null, null);
        assertEquals(0, started.getErrorCode());
        return started;
    }

    private static void awaitSplits() throws InterruptedException {
        // Gives the running splits 60 seconds; checking the deadline inside the loop fails the
        // test as soon as it is passed.
        long deadline = System.currentTimeMillis() + 60000;
        while (fixture.smo.getServerStatus().getNoOfSplitsRunning() > 0) {
            assertTrue(System.currentTimeMillis() < deadline, "the splits end");
            Thread.sleep(100);
        }
    }

    private static DatabaseConnectionInfo target(String sid) {
        // Connection to the local host, using the SID in both SID positions.
        return new DatabaseConnectionInfo(sid, Utils.getLocalHostName(), null, null, sid);
    }

    /**
     * @return the profile that the profile of that name was generated for, or null
     */
    private static String autoGenProfile(String name) {
        Repository repository = fixture.openRepository();
        try {
            // queryProfile returns null for an unknown name, which is passed on; otherwise the
            // profile is queried again for its generating profile.
            return repository.getRepositoryManager().queryProfile(name) == null ? null : repository.getRepositoryManager().queryProfile(name)
                    .getAutoGenProfile();
        } finally {
            repository.close();
        }
    }
}

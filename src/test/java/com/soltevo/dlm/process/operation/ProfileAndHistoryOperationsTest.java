/*
 * Runs profile create, update, show and delete, and history set and remove, through Operations.run
 * on one shared fixture. Each test uses its own profile name. Results are checked through the
 * operations' own answers and by reading the repository directly, opening and closing a new
 * Repository each time. The delete test saves a backup cycle straight into the repository, so the
 * profile has a backup without one being run.
 */
package com.soltevo.dlm.process.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.HistoryRetentionInfo;
import com.soltevo.dlm.api.soap.ProfileInfo;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.processing.DatabaseBackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.server.ServerFixture;

/**
 * The rules the profile and history operations carry, run as the server runs them.
 */
class ProfileAndHistoryOperationsTest {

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
    void anUpdateKeepsWhatItDoesNotChange() throws Exception {
        // A DAILY policy that keeps 5 backups for 7 days is given at creation and must survive the
        // update.
        RetentionPolicyInfo daily = new RetentionPolicyInfo();
        daily.setRetentionClass("DAILY");
        daily.setBackupsToRetain(5);
        daily.setDuration(7);
        Operations.run(new ProfileCreateOperation(fixture.session, "MERGE", "secret", target(), "oracle", "dba", null, "first",
                List.of(daily), null, null, null, null, null));

        // Only the comment is given here; the nulls must leave the OS account, the target and the
        // policies as they were.
        Operations.run(new ProfileUpdateOperation(fixture.session, "MERGE", null, null, null, null, null, "second", null, null, null, null,
                false, false, null, null));

        ProfileInfo shown = Operations.run(new ProfileShowOperation(fixture.session, "MERGE"));
        assertEquals("second", shown.getComment());
        assertEquals("oracle", shown.getOsAccount());
        assertEquals(fixture.SID, shown.getTargetDbInfo().getSid());
        assertEquals(5, shown.getRetentionInfo().getRetentionPolicyInfos().stream().filter(policy -> policy.getRetentionClass()
                .equals("DAILY")).findFirst().get().getBackupsToRetain());
        // The profile shows four retention policies even though creation passed only the DAILY
        // one.
        assertEquals(4, shown.getRetentionInfo().getRetentionPolicyInfos().size());
        Repository repository = fixture.openRepository();
        // The update adds a second profile version instead of overwriting the first.
        assertEquals(2, repository.getRepositoryManager().queryProfile("MERGE").getVersions().size());
        repository.close();
        // The same update with the second boolean argument set to true is expected to throw
        // OperationException.
        assertThrows(OperationException.class, () -> Operations.run(new ProfileUpdateOperation(fixture.session, "MERGE", null, null, null,
                null, null, null, null, null, null, null, false, true, null, null)));
    }

    @Test
    void aProfileWithBackupsIsDeletedOnlyWhenForced() throws Exception {
        Operations.run(new ProfileCreateOperation(fixture.session, "KEPT", "secret", target(), null, null, null, null, null, null, null,
                null, null, null));
        Repository repository = fixture.openRepository();
        // A FULL backup cycle is saved against the profile's current version, which gives the
        // profile a backup without running one.
        DatabaseBackupOperationCycle backup = new DatabaseBackupOperationCycle();
        backup.setInputProfileVersion(repository.getRepositoryManager().queryProfile("KEPT").getCurrentVersion());
        backup.setScope(DatabaseOperationScope.FULL);
        repository.save(backup);
        repository.close();

        // Without the force flag the delete is refused; with it, the profile is gone from the
        // repository.
        assertThrows(OperationException.class, () -> Operations.run(new ProfileDeleteOperation(fixture.session, "KEPT", false)));
        Operations.run(new ProfileDeleteOperation(fixture.session, "KEPT", true));
        repository = fixture.openRepository();
        assertNull(repository.getRepositoryManager().queryProfile("KEPT"));
        repository.close();
    }

    @Test
    void historyKeepsTheNewestEntriesOrThoseOfTheLastDays() throws Exception {
        Operations.run(new ProfileCreateOperation(fixture.session, "HIST", "secret", target(), null, null, null, null, null, null, null,
                null, null, null));
        Repository repository = fixture.openRepository();
        Profile profile = repository.getRepositoryManager().queryProfile("HIST");
        // Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        // Three entries aged 0, 2 and 10 days, labelled age0, age2 and age10; each start date is
        // one second older than its whole number of days.
        for (long age : new long[] {0, 2 * day, 10 * day}) {
            OperationHistory entry = new OperationHistory();
            entry.setForProfile(profile);
            entry.setOperationName("backup");
            entry.setLabel("age" + age / day);
            entry.setStartDate(new Date(System.currentTimeMillis() - age - 1000));
            repository.save(entry);
        }
        repository.close();

        // Daily retention of 5 keeps the entries of the last five days, dropping age10; Count
        // retention of 1 then keeps only the newest, age0.
        Operations.run(new HistorySetOperation(fixture.session, new String[] {"HIST"}, false, null, new String[] {"backup"},
                new HistoryRetentionInfo("Daily", 5)));
        assertEquals(Set.of("age0", "age2"), labels());
        Operations.run(new HistorySetOperation(fixture.session, new String[] {"HIST"}, false, null, new String[] {"backup"},
                new HistoryRetentionInfo("Count", 1)));
        assertEquals(Set.of("age0"), labels());
        // After the profile's history is removed, no history entry remains in the repository.
        Operations.run(new HistoryRemoveOperation(fixture.session, new String[] {"HIST"}, false, null, null));
        assertTrue(labels().isEmpty());
    }

    /**
     * Labels of every history entry in the repository, whatever its profile, read through a new
     * repository that is closed in finally.
     */
    private static Set<String> labels() {
        Repository repository = fixture.openRepository();
        try {
            return repository.getSession().createQuery("from OperationHistory", OperationHistory.class).list().stream()
                    .map(OperationHistory::getLabel).collect(Collectors.toSet());
        } finally {
            repository.close();
        }
    }

    /**
     * Target is the fixture's SID on the local host at port 1521, with the credentials built from
     * "tiger" and "scott" in that order.
     */
    private static DatabaseConnectionInfo target() {
        return new DatabaseConnectionInfo(ServerFixture.SID, Utils.getLocalHostName(), new LoginCredentials("tiger", "scott"), 1521,
                ServerFixture.SID);
    }
}

/*
 * Runs the profile operations end to end through a ServerFixture started once for the class, with
 * no profile created in advance. Each test creates its own profiles by name, so the tests share
 * one repository without touching each other's data. Results are checked through the service and,
 * where the service tells too little, by opening a Repository and querying it directly before
 * closing it. The history test also writes an old history record straight into the repository, so
 * that the purge has something dated to remove.
 */
package com.soltevo.dlm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.FileInfo;
import com.soltevo.dlm.api.soap.HistoryListResult;
import com.soltevo.dlm.api.soap.HistoryOperationInfo;
import com.soltevo.dlm.api.soap.HistoryRetentionInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo;
import com.soltevo.dlm.api.soap.ScheduleTime;
import com.soltevo.dlm.api.soap.TablespaceInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.schedule.NotificationSettings;
import com.soltevo.dlm.repository.schedule.SummaryNotification;

/**
 * The profile jobs through the service: create, update, show and map, delete and
 * destroy, refresh, history settings, lists and purges, check, the
 * database structure and notifications.
 */
class ProfileJobsTest {

    @TempDir
    static Path directory;

    static ServerFixture fixture;

    @BeforeAll
    static void startServer() throws Exception {
        fixture = new ServerFixture(directory);
    }

    @AfterAll
    static void stopServer() {
        fixture.stop();
    }

    @Test
    void createsProfilesButNoneWithoutAName() throws Exception {
        fixture.createProfile("ASYNC");
        // The synchronous create succeeds at once; an empty name must be refused.
        assertEquals(0, fixture.smo.profileCreateSynch("SYNC", "secret", ServerFixture.target(), null, null, null, null, null, null, null,
                null, null, null).getErrorCode());
        assertNotEquals(0, fixture.smo.profileCreateSynch("", "secret", ServerFixture.target(), null, null, null, null, null, null, null,
                null, null, null).getErrorCode());

        Repository repository = fixture.openRepository();
        try {
            for (String name : List.of("ASYNC", "SYNC")) {
                // Both ways of creating a profile store the fixture's SID in its target
                // credential.
                assertEquals(ServerFixture.SID, repository.getRepositoryManager().queryProfile(name).lookupTargetDatabaseCredential().getSid());
            }
        } finally {
            repository.close();
        }
    }

    @Test
    void updatesShowsAndMapsAProfile() throws Exception {
        fixture.createProfile("SHOWN");
        assertEquals(0, fixture.await("SHOWN", fixture.smo.profileUpdate("SHOWN", null, null, null, null, null, "changed", null, null, null,
                null, false, false, null, null)).getErrorCode());

        assertEquals("changed", fixture.smo.profileShow("SHOWN").getComment());
        DatabaseConnectionInfo newLogin = ServerFixture.target();
        // An update whose login has no host name must still succeed.
        newLogin.setHostName(null);
        assertEquals(0, fixture.await("SHOWN", fixture.smo.profileUpdate("SHOWN", null, newLogin, null, null, null, null, null, null, null,
                null, false, false, null, null)).getErrorCode());
        List<FileInfo> files = fixture.smo.profileMap("SHOWN").getFiles();
        // The map must place users01.dbf on volume filer1:ORCL_data; the file list is the message
        // shown if it does not.
        assertTrue(files.stream().anyMatch(file -> file.getName().endsWith("users01.dbf") && "filer1:ORCL_data".equals(file
                .getStorageVolume())), files.toString());
    }

    @Test
    void deletesDestroysAndRefreshesProfiles() throws Exception {
        fixture.createProfile("DELETED");
        fixture.createProfile("DESTROYED");
        fixture.createProfile("REFRESHED");

        // Delete and destroy both remove the profile from the repository, while refresh keeps it.
        assertEquals(0, fixture.await("DELETED", fixture.smo.profileDelete("DELETED", false)).getErrorCode());
        assertEquals(0, fixture.await("DESTROYED", fixture.smo.profileDestroy("DESTROYED")).getErrorCode());
        assertEquals(0, fixture.await("REFRESHED", fixture.smo.profileRefresh(new String[] {"REFRESHED"})).getErrorCode());
        Repository repository = fixture.openRepository();
        try {
            assertNull(repository.getRepositoryManager().queryProfile("DELETED"));
            assertNull(repository.getRepositoryManager().queryProfile("DESTROYED"));
            assertNotNull(repository.getRepositoryManager().queryProfile("REFRESHED"));
        } finally {
            repository.close();
        }
    }

    @Test
    void keepsListsAndPurgesTheOperationHistory() throws Exception {
        fixture.createProfile("HIST");
        // Keeps history for backup operations of HIST under a Count retention of 5.
        assertEquals(0, fixture.smo.historySet(new String[] {"HIST"}, false, null, new String[] {"backup"}, new HistoryRetentionInfo("Count",
                5)).getErrorCode());
        assertEquals("backup", fixture.smo.historyShow("HIST").getHistoryInfos().get(0).getOperationName());
        for (String label : List.of("first", "second")) {
            // Two log-only backups, which the history records under their labels.
            fixture.await("HIST", fixture.smo.backup("HIST", "online", null, null, true, null, label, null, "DAILY", false, false, false, null,
                    null, false, false, null, false, false));
        }

        HistoryListResult listed = fixture.smo.historyListStart(new String[] {"HIST"}, false, null, null, 10);
        // Sorted so the assertion does not depend on the list's order.
        assertEquals(List.of("first", "second"), listed.getHistoryOperations().stream().map(HistoryOperationInfo::getLabel).sorted()
                .collect(Collectors.toList()));
        fixture.smo.historyListEnd(listed);
        OperationId first = fixture.smo.historyOperationShow("HIST", "first", null).getHistoryOperations().get(0).getOperationId();
        // Deleting the first entry by its id leaves one entry in the list.
        assertEquals(0, fixture.smo.deleteHistory("HIST", new OperationId[] {first}).getErrorCode());
        assertEquals(1, fixture.smo.historyListStart(new String[] {"HIST"}, false, null, null, 10).getHistoryOperations().size());
        Repository repository = fixture.openRepository();
        OperationHistory old = new OperationHistory();
        old.setForProfile(repository.getRepositoryManager().queryProfile("HIST"));
        old.setOperationName("backup");
        // A start date at the epoch makes this record older than any retention window.
        old.setStartDate(new Date(0));
        repository.save(old);
        repository.close();
        // Retention is changed to Daily 1 before the purge; the test expects the purge to drop the
        // epoch-dated record and keep "second".
        fixture.smo.historySet(new String[] {"HIST"}, false, null, new String[] {"backup"}, new HistoryRetentionInfo("Daily", 1));
        assertEquals(0, fixture.smo.purgeHistory(new String[] {"HIST"}, false, null, null).getErrorCode());
        assertEquals(List.of("second"), fixture.smo.historyListStart(new String[] {"HIST"}, false, null, null, 10).getHistoryOperations()
                .stream().map(HistoryOperationInfo::getLabel).collect(Collectors.toList()));
        // Removing the history settings leaves historyShow with no infos, delivered as null, not
        // an empty list.
        assertEquals(0, fixture.smo.historyRemove(new String[] {"HIST"}, false, null, null).getErrorCode());
        assertNull(fixture.smo.historyShow("HIST").getHistoryInfos(), "an empty list arrives as none");
    }

    @Test
    void checksTheDatabaseAndTellsItsStructure() throws Exception {
        fixture.createProfile("CHECKED");

        // The check must succeed, and the structure must report exactly the SYSTEM and USERS
        // tablespaces and archive log mode.
        assertEquals(0, fixture.await("CHECKED", fixture.smo.check("CHECKED")).getErrorCode());
        assertEquals(List.of("SYSTEM", "USERS"), fixture.smo.getDatabaseStructure("CHECKED").getDatabaseInfo().getTablespaces().stream()
                .map(TablespaceInfo::getName).sorted().collect(Collectors.toList()));
        assertEquals("ARCHIVELOG", fixture.smo.getArchivelogStructure("CHECKED", false).getArchivelogMode());
    }

    @Test
    void storesTheNotificationSettingsOfARepository() throws Exception {
        // Created with notification info so that the profile can be named in the summary
        // notification.
        fixture.await("MAILED", fixture.smo.profileCreate("MAILED", "secret", ServerFixture.target(), null, null, null, null, null, null,
                null, null, new ProfileNotificationInfo(), null));
        assertEquals(0, fixture.smo.createOrUpdateNotificationConfiguration("repo", "smo", "dlm@example.com", "localhost", 25, false, null,
                null).getErrorCode());
        ScheduleTime time = new ScheduleTime();
        time.setHour(6);
        // Sends a daily summary at hour 6 for profile MAILED.
        assertEquals(0, fixture.smo.createOrUpdateSummaryNotification("repo", "smo", true, "dba@example.com", "summary", time,
                new String[] {"MAILED"}, null).getErrorCode());
        // The profile is updated after the summary is set up; the last assertion checks that
        // MAILED is still in the summary.
        assertEquals(0, fixture.await("MAILED", fixture.smo.profileUpdate("MAILED", null, null, null, null, null, "changed", null, null, null,
                null, false, false, null, null)).getErrorCode());

        Repository repository = fixture.openRepository();
        try {
            // uniqueResult throws if more than one row matches, so each of these settings must be
            // stored exactly once.
            assertEquals("localhost", repository.getSession().createQuery("from NotificationSettings", NotificationSettings.class)
                    .uniqueResult().getMailHost());
            assertEquals("dba@example.com", repository.getSession().createQuery("from SummaryNotification", SummaryNotification.class)
                    .uniqueResult().getEmailAddress());
            assertTrue(repository.getRepositoryManager().processingQuery.isProfileExistsInSummaryNotification("MAILED"));
        } finally {
            repository.close();
        }
    }
}

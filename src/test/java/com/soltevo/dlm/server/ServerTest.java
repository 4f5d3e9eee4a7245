/*
 * The tests share one ServerFixture, built once before any test in a class-wide temporary
 * directory and stopped after the last, so profiles, schedules and files one test leaves stay
 * visible to the others; each test therefore works on its own profile names. Most checks go
 * through the fixture's service client and read error codes, where 0 marks success and any other
 * value a refusal. The shutdown test instead builds SMOImpl objects directly and calls them
 * without the client.
 */
package com.soltevo.dlm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.ProfileInfo;
import com.soltevo.dlm.api.soap.ProfileListResult;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.ScheduleCreateInfo;
import com.soltevo.dlm.api.soap.ServerStatusResult;
import com.soltevo.dlm.api.soap.common.JvmLaunchRequest;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.server.scheduler.SMOScheduler;
import com.soltevo.dlm.server.soap.SMOImpl;
import com.soltevo.dlm.server.split.CloneSplitController;
import com.soltevo.dlm.server.split.CloneSplitSequenceThread;
import com.soltevo.dlm.ui.facade.PasswordlessConnectionInfo;
import com.soltevo.dlm.utilities.SmoVersionInfo;

/**
 * The server's own jobs through the service: information, shutdown, the profile list,
 * protection policies, plugins, schedules, storage controllers and
 * the Oracle JVM launch.
 */
class ServerTest {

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
    void tellsAboutItself() {
        assertEquals(SmoVersionInfo.VERSION, fixture.smo.getVersion().getVersion());
        // Server and test run on the same host, so their clocks may differ only by call latency; a
        // minute leaves room for a slow call.
        assertTrue(Math.abs(fixture.smo.getDate().getDate().getTimeInMillis() - System.currentTimeMillis()) < 60000);
        assertEquals(com.soltevo.dlm.utilities.GlobalContext.getOperatingSystem().getPlatform(), fixture.smo.getPlatform().getValue());
        ServerStatusResult status = fixture.smo.getServerStatus();
        assertEquals(ProcessHandle.current().pid(), status.getPid());
        assertFalse(status.isShutdownInProgress());
        assertEquals(0, fixture.smo.getRestoreSecondaryAccessPolicy().getErrorCode());
        // List equality checks order as well as members, so the defaults must arrive from hourly
        // to monthly.
        assertEquals(List.of("HOURLY", "DAILY", "WEEKLY", "MONTHLY"), fixture.smo.getRetentionDefaults().getRetentionInfo()
                .getRetentionPolicyInfos().stream().map(RetentionPolicyInfo::getRetentionClass).collect(Collectors.toList()));
    }

    @Test
    void shutsDownOnlyWithoutClonesBeingSplit() throws Exception {
        CloneSplitController splits = new CloneSplitController();
        // A fresh OperationManager and scheduler keep this instance apart from the fixture's
        // server; only the split controller carries state into the shutdown below.
        SMOImpl splitting = new SMOImpl(new OperationManager(), null, null, new SMOScheduler(), splits);
        // Registering one clone split in the controller is enough for shutdown to count it as
        // running.
        splits.createCloneSplitOperation("clone1", "split1", "id1", new CloneSplitSequenceThread(splitting, splits, "job1", "split1", null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        // With a split running, shutdown is refused outright: not complete, not even begun, and
        // the answer reports the single split.
        ServerStatusResult refused = splitting.shutdown();
        assertFalse(refused.isShutdownComplete());
        assertFalse(refused.isShutdownInProgress());
        assertEquals(1, refused.getNoOfSplitsRunning());

        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission but throws on checkExit, so any System.exit made
        // while it is installed raises SecurityException instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test JVM stays");
            }
        });
        try {
            // A new controller with no splits lets this second instance shut down completely.
            SMOImpl idle = new SMOImpl(new OperationManager(), null, null, new SMOScheduler(), new CloneSplitController());
            assertTrue(idle.shutdown().isShutdownComplete());
            // After shutdown the instance still answers, but only with a non-zero error code.
            assertNotEquals(0, idle.profileShow("PROD").getErrorCode());
            // The pause keeps the exit guard in place for 2.5 more seconds, so an exit tried from
            // another thread in that window is blocked too.
            Thread.sleep(2500);
        } finally {
            // Restoring the previous manager in finally keeps the guard from outliving this test,
            // even when an assertion fails.
            System.setSecurityManager(previous);
        }
    }

    @Test
    void listsTheProfilesPageByPage() {
        Repository repository = fixture.openRepository();
        // Saved straight into the repository in the order A3, A1, A2; the pages below must come
        // back sorted by name.
        for (String name : List.of("A3", "A1", "A2")) {
            Profile profile = new Profile();
            profile.setName(name);
            repository.save(profile);
        }
        repository.close();

        // With a page size of 2, the first page holds A1 and A2 and flags more results, and
        // passing that result back yields A3 on the next page.
        ProfileListResult first = fixture.smo.profileListStart(2);
        ProfileListResult second = fixture.smo.profileListNext(first);
        assertEquals(List.of("A1", "A2"), first.getProfiles().stream().map(ProfileInfo::getProfileName).collect(Collectors.toList()));
        assertTrue(first.isMoreResults());
        assertEquals("A3", second.getProfiles().get(0).getProfileName());
        // Once the listing is ended, asking for the next page with the same result is refused.
        assertEquals(0, fixture.smo.profileListEnd(first).getErrorCode());
        assertNotEquals(0, fixture.smo.profileListNext(first).getErrorCode());
    }

    @Test
    void listsProtectionPoliciesAndPlugins() throws Exception {
        // The line starting with # is not a policy, so two names come back out of three lines.
        Files.write(directory.resolve("standin/protection-policies"), List.of("Back up", "# none", "Mirror"));
        // Plugins sit under config/plugins/<type>/<operation>/pre, and pluginList names them by
        // their path below the plugins directory.
        Path pre = Files.createDirectories(directory.resolve("config/plugins/backup/create/pre"));
        Files.write(pre.resolve("quiesce.sh"), List.of("echo quiesce"));

        assertEquals(List.of("Back up", "Mirror"), fixture.smo.listProtectionPolicies().getProtectionPolicyList().stream()
                .map(policy -> policy.getName()).collect(Collectors.toList()));
        assertEquals(List.of("backup/create/pre/quiesce.sh"), fixture.smo.pluginList("backup", "create").getPlugins());
        // Files.write ends each line with the platform's line separator, which this expects to be
        // \n.
        assertEquals("echo quiesce\n", fixture.smo.getPluginContent("backup/create/pre/quiesce.sh").getContent());
        // A name climbing out of the plugins directory with .. is refused rather than read.
        assertNotEquals(0, fixture.smo.getPluginContent("../users").getErrorCode());
        // A null problem list counts as empty; the check is called twice, once to test for null
        // and once for the value.
        assertEquals(List.of(), fixture.smo.pluginStructureCheck(System.getProperty("user.name")).getProblems() == null ? List.of()
                : fixture.smo.pluginStructureCheck(System.getProperty("user.name")).getProblems());
    }

    @Test
    void schedulesBackupsAndRunsThem() throws Exception {
        fixture.createProfile("SCHEDULED");
        ScheduleCreateInfo daily = new ScheduleCreateInfo();
        daily.setName("nightly");
        daily.setRepositoryConnectionInfo(fixture.repositoryConnection);
        // The start lies an hour ahead, so the two backups counted below come only from the
        // explicit runs.
        daily.setStartTime(new Date(System.currentTimeMillis() + 3600000));
        daily.setFrequency("DAILY");
        daily.setUserName("oracle");
        assertEquals(0, fixture.smo.scheduleCreate("SCHEDULED", "online", new FullBackupInfo(), null, false, null, "DAILY", false, false,
                false, null, null, false, null, null, daily, false, false).getErrorCode());
        // A second schedule with the same name on the same profile is refused.
        assertNotEquals(0, fixture.smo.scheduleCreate("SCHEDULED", "online", new FullBackupInfo(), null, false, null, "DAILY", false, false,
                false, null, null, false, null, null, daily, false, false).getErrorCode());

        assertEquals(0, fixture.smo.scheduleSuspend("SCHEDULED", "nightly").getErrorCode());
        // get(0) relies on nightly being the profile's only schedule.
        assertEquals("SUSPENDED", fixture.smo.scheduleList("SCHEDULED").getSchedules().get(0).getState());
        assertEquals(0, fixture.smo.scheduleResume("SCHEDULED", "nightly").getErrorCode());
        daily.setFrequency("WEEKLY");
        assertEquals(0, fixture.smo.scheduleUpdate("SCHEDULED", "nightly", daily).getErrorCode());
        // await waits until no operation runs and then returns the result of the one this call
        // started.
        assertEquals(0, fixture.await("SCHEDULED", fixture.smo.scheduleRunNow("SCHEDULED", "nightly")).getErrorCode());
        assertEquals(0, fixture.await("SCHEDULED", fixture.smo.kickOffScheduledBackup("SCHEDULED", "nightly", false)).getErrorCode());
        // An unknown schedule starts nothing, so await hands back the refusal itself.
        assertNotEquals(0, fixture.await("SCHEDULED", fixture.smo.scheduleRunNow("SCHEDULED", "nosuch")).getErrorCode());
        assertEquals(0, fixture.smo.restartSchedulesForRepository(new PasswordlessConnectionInfo(fixture.repositoryConnection))
                .getErrorCode());
        Repository repository = fixture.openRepository();
        try {
            // Two cycles: one from scheduleRunNow and one from kickOffScheduledBackup; the failed
            // run of nosuch adds none.
            assertEquals(2, repository.getRepositoryManager().processingQuery.queryBackupOperationCycles(repository.getRepositoryManager()
                    .queryProfile("SCHEDULED")).size());
        } finally {
            repository.close();
        }
        assertEquals(0, fixture.smo.scheduleEnd("SCHEDULED", "nightly").getErrorCode());
        assertEquals(0, fixture.smo.scheduleDelete("SCHEDULED", "nightly").getErrorCode());
        // After ending and deleting the only schedule, the list arrives as null, not as an empty
        // list.
        assertNull(fixture.smo.scheduleList("SCHEDULED").getSchedules(), "an empty list arrives as none");
    }

    @Test
    void listsAndRenamesStorageControllers() throws Exception {
        fixture.createProfile("STORED");

        // The sample instance's storage is reported on the single controller filer1.
        assertEquals(List.of("filer1"), fixture.smo.storageControllerListStart("STORED", 10).getStorageControllers());
        // Renaming a controller the profile does not use fails once its operation finishes.
        assertNotEquals(0, fixture.await("STORED", fixture.smo.renameStorage("STORED", "filer0", "filer2")).getErrorCode());
        assertEquals(0, fixture.await("STORED", fixture.smo.renameStorage("STORED", "filer1", "filer2")).getErrorCode());
        assertEquals(List.of("filer2"), fixture.smo.storageControllerListStart("STORED", 10).getStorageControllers());
    }

    @Test
    void launchesAnOracleJvmForAnInstanceOfThisHost() throws Exception {
        // The SID and the instance name are both ORCL for the sample instance.
        assertTrue(fixture.smo.launchOracleJvm(new JvmLaunchRequest(), ServerFixture.SID, "ORCL").getJvmId().startsWith("oracle@"));
        assertNotEquals(0, fixture.smo.launchOracleJvm(new JvmLaunchRequest(), "NONE", "NONE").getErrorCode());
        // A second client keeps the user credentials but sends the password wrong
        // (LoginCredentials takes the password first, then the user), and the launch is refused.
        assertNotEquals(0, ServerFixture.client(fixture.port, new SnapManagerSession(fixture.session.getUserCredentials(),
                new LoginCredentials("wrong", "oracle"))).launchOracleJvm(new JvmLaunchRequest(), ServerFixture.SID, "ORCL").getErrorCode());
    }
}

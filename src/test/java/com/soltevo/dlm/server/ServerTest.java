package com.soltevo.dlm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.ProfileInfo;
import com.soltevo.dlm.api.soap.ProfileListResult;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.ServerStatusResult;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.server.scheduler.SMOScheduler;
import com.soltevo.dlm.server.soap.SMOImpl;
import com.soltevo.dlm.server.split.CloneSplitController;
import com.soltevo.dlm.server.split.CloneSplitSequenceThread;
import com.soltevo.dlm.utilities.SmoVersionInfo;

/**
 * The server's own jobs through the service: information (S1), shutdown (S2), the profile list
 * (S8), protection policies (S29) and plugins (S30).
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
        assertTrue(Math.abs(fixture.smo.getDate().getDate().getTimeInMillis() - System.currentTimeMillis()) < 60000);
        assertEquals(com.soltevo.dlm.utilities.GlobalContext.getOperatingSystem().getPlatform(), fixture.smo.getPlatform().getValue());
        ServerStatusResult status = fixture.smo.getServerStatus();
        assertEquals(ProcessHandle.current().pid(), status.getPid());
        assertFalse(status.isShutdownInProgress());
        assertEquals(List.of("HOURLY", "DAILY", "WEEKLY", "MONTHLY"), fixture.smo.getRetentionDefaults().getRetentionInfo()
                .getRetentionPolicyInfos().stream().map(RetentionPolicyInfo::getRetentionClass).collect(Collectors.toList()));
    }

    @Test
    void shutsDownOnlyWithoutClonesBeingSplit() throws Exception {
        CloneSplitController splits = new CloneSplitController();
        SMOImpl splitting = new SMOImpl(new OperationManager(), null, null, new SMOScheduler(), splits);
        splits.createCloneSplitOperation("clone1", "split1", "id1", new CloneSplitSequenceThread(splitting, splits, "job1", "split1", null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        ServerStatusResult refused = splitting.shutdown();
        assertFalse(refused.isShutdownComplete());
        assertEquals(1, refused.getNoOfSplitsRunning());

        SecurityManager previous = System.getSecurityManager();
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
            SMOImpl idle = new SMOImpl(new OperationManager(), null, null, new SMOScheduler(), new CloneSplitController());
            assertTrue(idle.shutdown().isShutdownComplete());
            assertNotEquals(0, idle.profileShow("PROD").getErrorCode());
            Thread.sleep(2500);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    void listsTheProfilesPageByPage() {
        Repository repository = fixture.openRepository();
        for (String name : List.of("P3", "P1", "P2")) {
            Profile profile = new Profile();
            profile.setName(name);
            repository.save(profile);
        }
        repository.close();

        ProfileListResult first = fixture.smo.profileListStart(2);
        ProfileListResult second = fixture.smo.profileListNext(first);
        assertEquals(List.of("P1", "P2"), first.getProfiles().stream().map(ProfileInfo::getProfileName).collect(Collectors.toList()));
        assertTrue(first.isMoreResults());
        assertEquals("P3", second.getProfiles().get(0).getProfileName());
        assertFalse(second.isMoreResults());
        assertEquals(0, fixture.smo.profileListEnd(first).getErrorCode());
        assertNotEquals(0, fixture.smo.profileListNext(first).getErrorCode());
    }

    @Test
    void listsProtectionPoliciesAndPlugins() throws Exception {
        Files.write(directory.resolve("standin/protection-policies"), List.of("Back up", "# none", "Mirror"));
        Path pre = Files.createDirectories(directory.resolve("config/plugins/backup/create/pre"));
        Files.write(pre.resolve("quiesce.sh"), List.of("echo quiesce"));

        assertEquals(List.of("Back up", "Mirror"), fixture.smo.listProtectionPolicies().getProtectionPolicyList().stream()
                .map(policy -> policy.getName()).collect(Collectors.toList()));
        assertEquals(List.of("backup/create/pre/quiesce.sh"), fixture.smo.pluginList("backup", "create").getPlugins());
        assertEquals("echo quiesce\n", fixture.smo.getPluginContent("backup/create/pre/quiesce.sh").getContent());
        assertNotEquals(0, fixture.smo.getPluginContent("../users").getErrorCode());
    }
}

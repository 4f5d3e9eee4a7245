package com.soltevo.dlm.ui.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.server.ServerFixture;
import com.soltevo.dlm.ui.gui.host.AbstractHostNode;
import com.soltevo.dlm.ui.gui.monitor.MonitorTreeModel;
import com.soltevo.dlm.ui.gui.snapmanager.SMModel;
import com.soltevo.dlm.utilities.ConfigManager;

/**
 * The GUI's trees (G1), built headless from a repository with a profile, its backup and clone on
 * one host and a profile on another host the user has no login for.
 */
class SnapManagerModelTest {

    @TempDir
    static Path directory;

    static ServerFixture fixture;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        fixture = new ServerFixture(directory);
        ConfigManager.getConfigManager().getProperties().setProperty("smo.server.port", String.valueOf(fixture.port));
        fixture.smo.profileCreateSynch("P", "secret", new DatabaseConnectionInfo(ServerFixture.SID, "localhost", new LoginCredentials("tiger",
                "scott"), 1521, ServerFixture.SID), null, null, null, null, null, null, null, null, null, null);
        fixture.await("P", fixture.smo.backup("P", "online", new FullBackupInfo(), null, false, null, "b1", null, "DAILY", false, false,
                false, null, null, false, false, null, false, false));
        String spec = "<clone-specification xmlns='urn:dlm:clonespec:psc'><database-specification><controlfiles><file>" + directory.resolve(
                "c1/control01.ctl") + "</file></controlfiles><redologs><redogroup><file>" + directory.resolve("c1/redo1.log") + "</file>"
                + "<number>1</number><size>1M</size></redogroup></redologs><parameters/></database-specification></clone-specification>";
        fixture.await("P", fixture.smo.clone("P", "b1", null, "C1", null, "c1", null, spec, null, false, null, null, null));
        Repository repository = fixture.openRepository();
        Profile other = new Profile();
        other.setName("Q");
        repository.save(other);
        TargetDatabaseCredential credential = new TargetDatabaseCredential();
        credential.setHostName("otherhost");
        repository.save(credential);
        ProfileVersion version = new ProfileVersion();
        version.setForProfile(other);
        version.setTargetDatabaseCredential(credential);
        repository.save(version);
        other.setCurrentVersion(version);
        repository.commit();
        repository.close();
        Files.write(directory.resolve("config/gui-credentials"), List.of("repository.1=smo:secret@localhost:" + fixture.repositoryConnection
                .getPort() + "/repo", "host.localhost=oracle:secret", "profile.P=secret"));
    }

    @AfterAll
    static void stop() {
        fixture.stop();
    }

    @Test
    void buildsTheTreesOfTheHostsAndOfAProfileOpened() {
        SMModel.getInstance().load();
        DefaultMutableTreeNode hosts = (DefaultMutableTreeNode) SMModel.getInstance().getTreeModel().getRoot();
        assertEquals(List.of("localhost", "otherhost"), names(hosts));
        assertEquals(List.of("P"), names(hosts.getChildAt(0)));
        assertEquals(List.of(), names(hosts.getChildAt(1)), "no login for otherhost");

        SMModel.getInstance().loadProfile(((AbstractHostNode) hosts.getChildAt(0)).getHost().getProfiles().get(0));
        assertEquals(List.of("DatabaseBackup b1 (SUCCESS)"), names(hosts.getChildAt(0).getChildAt(0)));
        TreeNode operations = ((TreeNode) MonitorTreeModel.getInstance().getTreeModel().getRoot()).getChildAt(0).getChildAt(0).getChildAt(0);
        assertEquals("Operations (" + operations.getChildCount() + ")", operations.toString());
        List<String> monitored = names(operations);
        assertTrue(monitored.indexOf("Clone c1 (SUCCESS)") < monitored.indexOf("DatabaseBackup b1 (SUCCESS)"), monitored.toString());
    }

    private static List<String> names(TreeNode node) {
        return Collections.list(node.children()).stream().map(Object::toString).collect(Collectors.toList());
    }
}

/*
 * Runs each of the three one-click operation types against one fixture server and checks through
 * the server what each made. The settings are built as the wizard's pages would leave them. Each
 * run uses its own SID, label and clone specification, so their files and names never clash. The
 * second test puts pre-create scripts for backup and clone on disk under config/plugins and adds
 * the clone's script through the tasks page's list model. It then checks from a shared output file
 * that both scripts ran, the backup's first.
 */
package com.soltevo.dlm.ui.gui.wizards.clone.oneclick;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.BackupInfo;
import com.soltevo.dlm.api.soap.SMO;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.ui.gui.snapmanager.SMGUIFacade;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.wizards.clone.CloneWizardFixture;
import com.soltevo.dlm.ui.gui.wizards.common.SpecificationModel;
import com.soltevo.dlm.ui.gui.wizards.common.script.PluginArtifactInfoWrapper;
import com.soltevo.dlm.ui.gui.wizards.common.script.ScriptModel;

/**
 * The one-click clone's run: a clone of a backup, a backup of the profile and a clone of it,
 * or a backup, each as the server makes it.
 */
class OneClickCloneSettingsTest {

    /**
     * The fixture creates this profile with backup b1.
     */
    private static final String PROFILE = CloneWizardFixture.PROFILE;

    @TempDir
    static Path directory;

    static CloneWizardFixture fixture;

    @BeforeAll
    static void start() throws Exception {
        fixture = new CloneWizardFixture(directory);
    }

    @AfterAll
    static void stop() throws Exception {
        fixture.stop();
    }

    @Test
    void clonesABackupClonesAFreshBackupOrBacksUp() {
        SMGUIFacade facade = SnapManager.createFacade("localhost");
        SMO smo = fixture.server.smo;

        // CLONE clones an existing backup, picked by b1's id, and makes no new backup.
        OneClickCloneSettings clone = settings(OneClickCloneSettings.OperationType.CLONE, "CLA");
        clone.setBackupId(fixture.backup.getId());
        assertEquals(0, clone.execute(facade, started -> {}).getErrorCode());
        assertEquals("b1", smo.cloneShow(PROFILE, "CLA", null).getBackupLabel());

        // ONE_CLICK_CLONE first backs up with label b2 and then clones that backup. The callback
        // is called once for each operation started, so it ends with two results.
        OneClickCloneSettings oneClick = settings(OneClickCloneSettings.OperationType.ONE_CLICK_CLONE, "CLB");
        oneClick.setBackupLabel("b2");
        List<SnapManagerResult> started = new ArrayList<SnapManagerResult>();
        assertEquals(0, oneClick.execute(facade, started::add).getErrorCode());
        assertEquals("b2", smo.cloneShow(PROFILE, "CLB", null).getBackupLabel());
        assertEquals(2, started.size(), "the backup and the clone started");
        assertEquals("Clone", oneClick.getOperationName());

        // BACKUP makes only the backup, online and DAILY as set in settings. Since no clone CLC is
        // made, cloneShow returns a nonzero error code.
        OneClickCloneSettings backup = settings(OneClickCloneSettings.OperationType.BACKUP, "CLC");
        backup.setBackupLabel("b3");
        assertEquals(0, backup.execute(facade, result -> {}).getErrorCode());
        BackupInfo backedUp = smo.backupShow(PROFILE, "b3", null, null);
        assertTrue(backedUp.isOnline());
        assertEquals(RetentionClass.DAILY, backedUp.getRetentionClass());
        assertNotEquals(0, smo.cloneShow(PROFILE, "CLC", null).getErrorCode(), "no clone");
    }

    @Test
    void theBackupAndTheCloneRunTheTasksListedOnTheTasksPage() throws Exception {
        // Each script appends its operation name to this file, so its lines record the order the
        // scripts ran in.
        Path ran = directory.resolve("ran");
        for (String operation : List.of("backup", "clone")) {
            // Puts a pre-create script for both backup and clone under the temporary directory's
            // config/plugins tree.
            Path pre = Files.createDirectories(directory.resolve("config/plugins/" + operation + "/create/pre"));
            Files.write(pre.resolve("mark.sh"), List.of("echo " + operation + " >> " + ran));
        }
        OneClickCloneSettings settings = settings(OneClickCloneSettings.OperationType.ONE_CLICK_CLONE, "CLD");
        settings.setBackupLabel("b4");
        OneClickBackupTaskEnablePage page = new OneClickBackupTaskEnablePage();
        page.setWizard(new OneClickCloneWizard(null, settings));
        page.onEntry();
        // Reaches the pre-task JList through the page's layout: the second child panel, then its
        // first panel, then a scroll pane's view. A change to that nesting breaks this line.
        ScriptModel preTasks = (ScriptModel) ((JList<?>) ((JScrollPane) ((JPanel) ((JPanel) page.getComponent(1)).getComponent(0))
                .getComponent(0)).getViewport().getView()).getModel();
        preTasks.add(new PluginArtifactInfoWrapper("mark.sh", "clone/create/pre/mark.sh", new LinkedHashMap<String, String>()));
        assertNull(page.setupNextPage(), "the tasks page is the last");

        assertEquals(0, settings.execute(SnapManager.createFacade("localhost"), started -> {}).getErrorCode());
        // The backup line must come before the clone line.
        assertEquals(List.of("backup", "clone"), Files.readAllLines(ran));
    }

    /**
     * @return settings as the wizard's pages leave them, to run the type with a clone of that SID
     *         and label
     */
    private static OneClickCloneSettings settings(OneClickCloneSettings.OperationType type, String sid) {
        // Uses the SID as the clone label too. fixture.specification puts the clone's files under
        // a directory named after the SID, and the backup task specification starts empty.
        OneClickCloneSettings settings = new OneClickCloneSettings();
        settings.setOpType(type);
        settings.setProfile(fixture.profile);
        settings.setBackupType(DatabaseOperationMode.ONLINE);
        settings.setRetention(RetentionClass.DAILY);
        settings.setBackupTaskSpecificationModel(new SpecificationModel());
        settings.setNewSID(sid);
        settings.setLabel(sid);
        settings.getCloneSpecificationModel().setWrapper(fixture.specification(sid));
        return settings;
    }
}

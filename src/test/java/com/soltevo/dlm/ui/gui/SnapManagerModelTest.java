/*
 * Sets up one server for the whole class. On it, profile P on localhost gets a backup b1 and a
 * clone c1, made through the server's API, and profile Q is written straight into the repository
 * with a credential naming otherhost. The tree test loads the shared SMModel and checks the host,
 * profile and backup nodes and the monitor tree. The two tab tests open P's properties and drive
 * their Swing controls by label text or component name, through a depth-first search of the
 * component tree. They then read either the update settings a tab writes or what Apply stores on
 * the profile. Every test calls load on the shared model first, so none depends on the order the
 * tests run in.
 */
package com.soltevo.dlm.ui.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.RetentionInfo;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.server.ServerFixture;
import com.soltevo.dlm.ui.gui.common.DescribedField;
import com.soltevo.dlm.ui.gui.host.AbstractHostNode;
import com.soltevo.dlm.ui.gui.monitor.MonitorTreeModel;
import com.soltevo.dlm.ui.gui.profile.ProfileProperties;
import com.soltevo.dlm.ui.gui.profile.ProfileUpdateSettings;
import com.soltevo.dlm.ui.gui.profile.ValidatableProfileTab;
import com.soltevo.dlm.ui.gui.profile.tab.HistoryTab;
import com.soltevo.dlm.ui.gui.profile.tab.PoliciesTab;
import com.soltevo.dlm.ui.gui.snapmanager.SMModel;

import netapp.sumo.toolkit.validate.ValidationException;

/**
 * The GUI's trees and the properties of a profile, built headless from a repository
 * with a profile, its backup and clone on one host and a profile on another host the user has no
 * login for. The GUI's credentials and model are one per JVM, so its tests share this fixture.
 */
class SnapManagerModelTest {

    /**
     * JUnit makes this directory once for the class. It holds the server's files and the clone's
     * control file and redo log.
     */
    @TempDir
    static Path directory;

    /**
     * Shared by all tests: made in start and stopped in stop.
     */
    static ServerFixture fixture;

    @BeforeAll
    static void start() throws Exception {
        // Set before the fixture or any Swing component is built, so the dialogs below can be made
        // without a display.
        System.setProperty("java.awt.headless", "true");
        fixture = new ServerFixture(directory);
        // Profile P points at the sample instance on localhost, port 1521. The trailing nulls
        // leave the other profile options unset.
        fixture.smo.profileCreateSynch("P", "secret", new DatabaseConnectionInfo(ServerFixture.SID, "localhost", new LoginCredentials("tiger",
                "scott"), 1521, ServerFixture.SID), null, null, null, null, null, null, null, null, null, null);
        // await blocks until P's backup operation finishes, because the clone below needs b1 to be
        // complete.
        fixture.await("P", fixture.smo.backup("P", "online", new FullBackupInfo(), null, false, null, "b1", null, "DAILY", false, false,
                false, null, null, false, false, null, false, false));
        // Puts the clone's control file and its single 1M redo group under c1 in the temporary
        // directory, so the clone writes nothing outside the test's directory.
        String spec = "<clone-specification xmlns='urn:dlm:clonespec:psc'><database-specification><controlfiles><file>" + directory.resolve(
                "c1/control01.ctl") + "</file></controlfiles><redologs><redogroup><file>" + directory.resolve("c1/redo1.log") + "</file>"
                + "<number>1</number><size>1M</size></redogroup></redologs><parameters/></database-specification></clone-specification>";
        // Clones b1 into SID C1 with label c1 and waits for it. This gives the monitor tree a
        // second operation, later than the backup.
        fixture.await("P", fixture.smo.clone("P", "b1", null, "C1", null, "c1", null, spec, null, false, null, null, null));
        // Q is saved directly, not through the server, so that it sits on a host the GUI has no
        // login for. The tree test expects that host to show with no profiles under it.
        Repository repository = fixture.openRepository();
        Profile other = new Profile();
        other.setName("Q");
        repository.save(other);
        TargetDatabaseCredential credential = new TargetDatabaseCredential();
        credential.setHostName("otherhost");
        repository.save(credential);
        // The version links Q to the credential. The credential's host name is what places Q under
        // otherhost.
        ProfileVersion version = new ProfileVersion();
        version.setForProfile(other);
        version.setTargetDatabaseCredential(credential);
        repository.save(version);
        other.setCurrentVersion(version);
        repository.commit();
        repository.close();
        fixture.useForGui("P");
    }

    @AfterAll
    static void stop() {
        fixture.stop();
    }

    @Test
    void buildsTheTreesOfTheHostsAndOfAProfileOpened() {
        // Rebuilds the host list from the repository. The first child is localhost and the second
        // is otherhost, which is the order loadedProfile relies on.
        SMModel.getInstance().load();
        DefaultMutableTreeNode hosts = (DefaultMutableTreeNode) SMModel.getInstance().getTreeModel().getRoot();
        assertEquals(List.of("localhost", "otherhost"), names(hosts));
        assertEquals(List.of("P"), names(hosts.getChildAt(0)));
        assertEquals(List.of(), names(hosts.getChildAt(1)), "no login for otherhost");

        // Loading P adds its backups under its node, shown as type, label and status. It also
        // fills the monitor tree checked next.
        SMModel.getInstance().loadProfile(((AbstractHostNode) hosts.getChildAt(0)).getHost().getProfiles().get(0));
        assertEquals(List.of("DatabaseBackup b1 (SUCCESS)"), names(hosts.getChildAt(0).getChildAt(0)));
        // Walks root, then first child three times down, to the Operations node of P.
        TreeNode operations = ((TreeNode) MonitorTreeModel.getInstance().getTreeModel().getRoot()).getChildAt(0).getChildAt(0).getChildAt(0);
        // The label must carry the node's own child count, so the count stays in step with the
        // listed operations.
        assertEquals("Operations (" + operations.getChildCount() + ")", operations.toString());
        List<String> monitored = names(operations);
        // c1 was made after b1 but must be listed above it. The failure message prints the whole
        // list.
        assertTrue(monitored.indexOf("Clone c1 (SUCCESS)") < monitored.indexOf("DatabaseBackup b1 (SUCCESS)"), monitored.toString());
    }

    /**
     * Returns the children's toString values in tree order, or an empty list for a leaf.
     */
    private static List<String> names(TreeNode node) {
        return Collections.list(node.children()).stream().map(Object::toString).collect(Collectors.toList());
    }

    @Test
    void historyTabTurnsEachChoiceIntoHistorySettingsThatApplyKeeps() throws Exception {
        ProfileProperties properties = new ProfileProperties(loadedProfile());
        // any -> true takes the first HistoryTab found anywhere in the dialog.
        HistoryTab tab = find(properties, HistoryTab.class, any -> true);
        click(tab, "Do not retain history");
        // Each entry reads operation, retention class and count. Keeping no history still yields
        // one notEnabled entry in the settings, with a null class and a count of 0.
        assertEquals(Set.of("notEnabled null 0"), history(tab));

        click(tab, "Retain history for all operations");
        ((JTextField) labelled(tab, "Retention Period")).setText("14");
        // The all-operations unit combo is the only unnamed one, because the per-operation combos
        // are named, like BackupCombo. Here 14 and Days become Daily 14 for each of the five
        // operations.
        find(tab, JComboBox.class, combo -> combo.getName() == null).setSelectedItem("Days");
        assertEquals(Set.of("backup Daily 14", "backup-verify Daily 14", "restore Daily 14", "clone Daily 14", "clone-split Daily 14"),
                history(tab));

        // In this mode only the operations that are ticked produce entries.
        click(tab, "Retain history for selected operations");
        click(tab, "Backup");
        named(tab, JTextField.class, "BackupText").setText("3");
        named(tab, JComboBox.class, "BackupCombo").setSelectedItem("Weeks");
        click(tab, "Clone");
        // A count that isn't a number makes validateInput throw before any settings are written.
        named(tab, JTextField.class, "CloneText").setText("five");
        assertThrows(ValidationException.class, tab::validateInput);
        named(tab, JTextField.class, "CloneText").setText("5");
        // Backup with Weeks gives Weekly 3. Clone's unit is left unchosen and comes out as Count
        // 5.
        assertEquals(Set.of("backup Weekly 3", "clone Count 5"), history(tab));

        apply(properties);
        assertEquals(Set.of("backup Weekly 3", "clone Count 5"), properties.getProfile().getProfileHistorySet().stream().map(
                kept -> kept.getOperationName() + " " + kept.getRetentionClass() + " " + kept.getCount()).collect(Collectors.toSet()));

        click(tab, "Do not retain history");
        apply(properties);
        // Unlike the settings at 126, which hold a notEnabled entry, the stored profile ends up
        // with an empty history set.
        assertEquals(Set.of(), properties.getProfile().getProfileHistorySet(), "keeping no history is no settings");
    }

    @Test
    void policiesTabPutsRetentionAndArchiveLogSettingsIntoTheUpdateThatApplyMakes() throws Exception {
        ProfileProperties properties = new ProfileProperties(loadedProfile());
        // The retention fields are named by class and field, such as DAILY.duration.
        PoliciesTab tab = find(properties, PoliciesTab.class, any -> true);
        named(tab, JTextField.class, "DAILY.duration").setText("x");
        assertThrows(ValidationException.class, tab::validateInput);
        named(tab, JTextField.class, "DAILY.duration").setText("7");
        click(tab, "Back up archive logs separately");
        // The archive-log retention count is the first unnamed text field in the tab. Its unit
        // combo is told apart by its first item, hours.
        find(tab, JTextField.class, field -> field.getName() == null).setText("3");
        find(tab, JComboBox.class, combo -> "hours".equals(combo.getItemAt(0))).setSelectedItem("days");
        click(tab, "Include archive logs with online backups");

        // settings validates before it writes, so any bad entry left in the tab would throw here.
        ProfileUpdateSettings settings = settings(tab);
        assertEquals(7, dailyDuration(settings.getRetentionInfo()));
        ArchivelogSettingsInfo archivelogs = settings.getArchivelogSettingsInfo();
        assertEquals(3, archivelogs.getArchivelogRetentionDurationInfo().getDays());
        assertTrue(archivelogs.getIsIncludeWithOnlineBackups());
        // No protection policy was touched, so the update carries no dataset info.
        assertNull(settings.getDatasetInfo(), "no protection policy");

        apply(properties);
        assertEquals(7, dailyDuration(properties.getProfile().getRetentionInfo()));
        assertTrue(properties.getProfile().isArchivelogsSeparated());
        assertEquals(3, properties.getProfile().getArchivelogRetentionDurationCount());
        assertEquals("days", properties.getProfile().getArchivelogRetentionDurationClass());
        assertTrue(properties.getProfile().isIncludedWithOnline());
        // Even when every control is switched on, the separate-backup checkbox stays disabled once
        // separation has been applied.
        tab.setEnabledAll(true);
        assertFalse(labelled(tab, "Back up archive logs separately").isEnabled(), "separated for good");
    }

    /**
     * @return profile P, opened in the main tree
     */
    private static com.soltevo.dlm.ui.gui.snapmanager.model.Profile loadedProfile() {
        // Takes the first profile of the first host. After load, that is P on localhost.
        SMModel.getInstance().load();
        com.soltevo.dlm.ui.gui.snapmanager.model.Profile profile = SMModel.getInstance().getHosts().get(0).getProfiles().get(0);
        SMModel.getInstance().loadProfile(profile);
        return profile;
    }

    private static ProfileUpdateSettings settings(ValidatableProfileTab tab) throws ValidationException {
        // Each call starts from a fresh update for the dialog's profile, so settings from earlier
        // calls do not carry over.
        ProfileUpdateSettings settings = new ProfileUpdateSettings(tab.getProperties().getProfile());
        // Validates before updateSettings, so bad input throws ValidationException and leaves the
        // update unwritten.
        tab.validateInput();
        tab.updateSettings(settings);
        return settings;
    }

    private static Set<String> history(HistoryTab tab) throws ValidationException {
        // Uses the same operation, class and count format as the check on the profile's stored
        // history, so the two sets compare directly.
        return settings(tab).getHistoryinfo().stream().map(kept -> kept.getOperationName() + " " + kept.getRetentionClass() + " " + kept
                .getCount()).collect(Collectors.toSet());
    }

    private static int dailyDuration(RetentionInfo retention) {
        // get() throws NoSuchElementException if the retention has no DAILY policy.
        return retention.getRetentionPolicyInfos().stream().filter(policy -> "DAILY".equals(policy.getRetentionClass())).findFirst().get()
                .getDuration();
    }

    /**
     * Clicks Apply, which the edits must have enabled, and checks that it took them.
     */
    private static void apply(ProfileProperties properties) {
        // Searches the whole dialog, not one tab, since Apply sits outside the tabs.
        JButton apply = find(properties, JButton.class, button -> "Apply".equals(button.getText()));
        assertTrue(apply.isEnabled());
        // doClick(0) clicks without holding the button pressed.
        apply.doClick(0);
        assertFalse(apply.isEnabled(), "applied");
    }

    /**
     * Returns the first component of that type whose getName equals the name. A component with no
     * name never matches.
     */
    private static <T extends Component> T named(Container root, Class<T> type, String name) {
        return find(root, type, component -> name.equals(component.getName()));
    }

    /**
     * Throws ClassCastException if the control for that label is not a button.
     */
    private static void click(Container root, String label) {
        ((AbstractButton) labelled(root, label)).doClick(0);
    }

    /**
     * @return the control of the field with that label
     */
    private static JComponent labelled(Container root, String label) {
        // A DescribedField pairs a label with its control. Its label must be a JLabel, and a
        // missing label ends in a NullPointerException, because find returns null.
        return find(root, DescribedField.class, field -> label.equals(((JLabel) field.getLabel()).getText())).getComponent();
    }

    /**
     * @return the first such component, depth first
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> wanted) {
        // Visits each child before its descendants, and a whole earlier subtree before later
        // siblings. So "first" means first in that pre-order.
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && wanted.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, wanted) : null;
            if (found != null) {
                return found;
            }
        }
        // Callers use the result without a null check, so a component that isn't found fails the
        // test with a NullPointerException.
        return null;
    }
}

/*
 * Builds a schedule whose operation is a partial tablespace backup with verify, protect and
 * archive-log backup turned on, then opens its properties. From the first tab it gathers every
 * JLabel text in depth-first order and every JList entry. The expected texts fix both the row
 * order and how the tab words the raw values, such as ONLINE as Online, DAILY as Daily and true as
 * Yes or Enabled.
 */
package com.soltevo.dlm.ui.gui.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.ScheduledBackupCreateOperation;
import com.soltevo.dlm.ui.gui.schedule.tab.OperationTab;
import com.soltevo.dlm.ui.gui.snapmanager.model.ScheduledOperation;

/**
 * The Operation tab of a schedule's properties: the read-only summary of its backup.
 */
class SchedulePropertiesTest {

    @Test
    void showsTheScheduledBackup() {
        // Set before any Swing component is created, so the test runs without a display.
        System.setProperty("java.awt.headless", "true");
        ScheduledBackupCreateOperation backup = new ScheduledBackupCreateOperation();
        backup.setComment("nightly");
        backup.setBackupMode("ONLINE");
        backup.setBackupRetentionClass("DAILY");
        backup.setVerify(true);
        backup.setProtectNow(true);
        backup.setArchivelogsBackup(true);
        backup.setIncludedArchivelogDestinations(new String[] {"/arch1"});
        backup.setScope("PARTIAL");
        // The TABLESPACES scope type is what makes the tab show the "Tablespaces to Back Up" list,
        // filled from the backup requests.
        backup.setPartialScopeType("TABLESPACES");
        backup.setBackupRequests(List.of("USERS", "TOOLS"));
        ScheduleStatusInfo schedule = new ScheduleStatusInfo();
        schedule.setName("nightly");
        schedule.setOperation(backup);

        // The schedule is wrapped with null for the other two arguments, and getComponentAt(0) is
        // the first tab.
        Component tab = new ScheduleProperties(new ScheduledOperation(schedule, null, null)).getComponentAt(0);

        List<String> texts = new ArrayList<String>();
        List<Object> requests = new ArrayList<Object>();
        read((Container) tab, texts, requests);
        assertEquals(OperationTab.class, tab.getClass());
        assertEquals(List.of("Backup Configuration", "Label", "Auto-generated", "Comment", "nightly", "Type", "Online", "Retention class",
                "Daily", "Scope", "PARTIAL", "Verify", "Yes", "Force", "No", "Protect the backup", "Yes", "Archive log backup", "Enabled",
                "Archive log destinations included:", "/arch1", "Tablespaces to Back Up"), texts);
        assertEquals(List.of("USERS", "TOOLS"), requests);
    }

    /**
     * JLabel and JList are treated as leaves. The else-if order matters, because a JLabel is
     * itself a Container and would otherwise be searched into.
     */
    private static void read(Container container, List<String> texts, List<Object> listed) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel) {
                texts.add(((JLabel) component).getText());
            } else if (component instanceof JList) {
                JList<?> list = (JList<?>) component;
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    listed.add(list.getModel().getElementAt(i));
                }
            } else if (component instanceof Container) {
                read((Container) component, texts, listed);
            }
        }
    }
}

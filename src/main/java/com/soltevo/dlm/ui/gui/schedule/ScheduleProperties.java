package com.soltevo.dlm.ui.gui.schedule;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.ui.gui.schedule.tab.OperationTab;
import com.soltevo.dlm.ui.gui.snapmanager.model.ScheduledOperation;
import com.soltevo.dlm.utilities.GuiMsgKey;

/**
 * The properties of a scheduled backup: its tabs, shown in a dialog by open. The tabs are built
 * here and not in a dialog's constructor so that they can be built without a screen.
 */
public class ScheduleProperties extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    private final ScheduledOperation scheduledOperation;

    /**
     * Builds the tabs of the scheduled backup.
     */
    public ScheduleProperties(ScheduledOperation scheduledOperation) {
        this.scheduledOperation = scheduledOperation;
        addTab(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_SCHEDULE_OPERATION_TAB), new OperationTab(this));
    }

    /**
     * @return the scheduled backup the tabs show
     */
    public ScheduledOperation getScheduledOperation() {
        return scheduledOperation;
    }

    /**
     * Shows the tabs in a modal dialog over the parent until the user closes it.
     */
    public void open(Component parent) {
        JOptionPane.showMessageDialog(parent, this, scheduledOperation.toString(), JOptionPane.PLAIN_MESSAGE);
    }
}

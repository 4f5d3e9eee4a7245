package com.soltevo.dlm.ui.gui.schedule.tab;

import javax.swing.JPanel;

import com.soltevo.dlm.ui.gui.schedule.ScheduleProperties;
import com.soltevo.dlm.ui.gui.schedule.ScheduleUpdateSettings;

import netapp.sumo.toolkit.validate.ValidationException;

/**
 * A tab of a schedule's properties: it shows the schedule, checks what the user entered and puts
 * it into the settings of the update.
 */
public abstract class ValidatableScheduleTab extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ScheduleProperties properties;

    /**
     * Keeps the properties, and calls none of the tab's own methods, so that the subclass can
     * build itself from getProperties() in its constructor.
     */
    protected ValidatableScheduleTab(ScheduleProperties properties) {
        this.properties = properties;
    }

    /**
     * @return the properties the tab belongs to
     */
    public ScheduleProperties getProperties() {
        return properties;
    }

    /**
     * Enables or disables every input of the tab.
     */
    public abstract void setEnabledAll(boolean state);

    /**
     * Shows the settings in the tab.
     */
    public abstract void refreshGUI(ScheduleUpdateSettings settings);

    /**
     * Puts what the user entered into the settings.
     *
     * @throws ValidationException when an entry cannot be taken
     */
    public abstract void updateSettings(ScheduleUpdateSettings settings) throws ValidationException;

    /**
     * @throws ValidationException when an entry cannot be taken
     */
    public abstract void validateInput() throws ValidationException;

    /**
     * @return the host the tab names, or an empty string
     */
    public abstract String getHostName();
}

package com.soltevo.dlm.ui.gui.profile;

import javax.swing.JPanel;

import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;

import netapp.sumo.toolkit.validate.ValidationException;

/**
 * A tab of a profile's properties: it shows the profile, checks the user's entries and puts them
 * into the update Apply makes.
 */
public abstract class ValidatableProfileTab extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Set before the subclass's field initializers run, which read it through getProperties.
     */
    private final ProfileProperties properties;

    /**
     * Only stores the properties: the subclass builds its content in its own constructor.
     */
    protected ValidatableProfileTab(ProfileProperties properties) {
        this.properties = properties;
    }

    /**
     * @return the properties the tab belongs to
     */
    public ProfileProperties getProperties() {
        return properties;
    }

    /**
     * Puts the tab's entries into the update; run after validateInput took them.
     *
     * @throws ValidationException when an entry cannot be taken
     */
    public abstract void updateSettings(ProfileUpdateSettings settings) throws ValidationException;

    /**
     * Shows the profile as it now is.
     */
    public abstract void refreshGUI(Profile profile);

    public abstract void setEnabledAll(boolean enabled);

    /**
     * @throws ValidationException telling the user why an entry cannot be taken
     */
    public abstract void validateInput() throws ValidationException;
}

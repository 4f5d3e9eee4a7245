/*
 * Holds the profile a wizard works on, set once at construction, for its pages to read through
 * getProfile.
 */
package com.soltevo.dlm.ui.gui.wizards.common;

import java.awt.Frame;

import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;

import netapp.sumo.toolkit.gui.wizard.Wizard;

/**
 * A wizard that works on one profile.
 */
public class AbstractRPWizard extends Wizard {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so serializing the wizard leaves the profile out, and a deserialized wizard holds
     * null here.
     */
    private final transient Profile profile;

    public AbstractRPWizard(Frame owner, boolean modal, Profile profile) {
        super(owner, modal);
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}

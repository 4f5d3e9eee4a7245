package com.soltevo.dlm.ui.gui.wizards.clone.oneclick;

import java.awt.Frame;

import com.soltevo.dlm.ui.gui.wizards.clone.CloneSettings;
import com.soltevo.dlm.ui.gui.wizards.clone.CloneWizard;
import com.soltevo.dlm.ui.gui.wizards.common.AbstractRPWizard;

/**
 * The one-click clone wizard: the backup page, then the page of the pre and post tasks; Finish
 * runs what the settings say (a clone of a backup, a backup and a clone of it, or a backup).
 */
public class OneClickCloneWizard extends AbstractRPWizard {

    private static final long serialVersionUID = 1L;

    private final transient OneClickCloneSettings settings;

    /**
     * Opens on the backup page.
     *
     * @param settings what to run, with the clone to make and the profile
     */
    public OneClickCloneWizard(Frame owner, OneClickCloneSettings settings) {
        super(owner, true, settings.getProfile());
        this.settings = settings;
        start(new OneClickLabelCommentTypePage(this));
    }

    /**
     * @return the OneClickCloneSettings
     */
    public CloneSettings getSettings() {
        return settings;
    }

    /**
     * Goes on as every wizard does and, once Next finished the wizard, runs the settings.
     */
    @Override
    public boolean next() {
        boolean taken = super.next();
        if (isFinished()) {
            CloneWizard.runOperation(getOwner(), settings, getProfile().getHost());
        }
        return taken;
    }
}

package com.soltevo.dlm.ui.gui.wizards.common;

import netapp.sumo.toolkit.gui.SFrame;
import netapp.sumo.toolkit.gui.wizard.FinishWizardPage;
import netapp.sumo.toolkit.gui.wizard.WelcomeWizardPage;
import netapp.sumo.toolkit.gui.wizard.Wizard;

/**
 * A wizard that runs one operation: its welcome page, the pages that collect the settings, a page
 * that runs the operation and its finish page.
 */
public abstract class AbstractBaseWizard extends Wizard {

    private static final long serialVersionUID = 1L;

    protected AbstractBaseWizard(SFrame parent, boolean modal) {
        super(parent, modal);
    }

    @Override
    public abstract String getTitle();

    public abstract WelcomeWizardPage getWelcomeWizardPage();

    public abstract FinishWizardPage getFinishWizardPage();

    public abstract OperationExecutor getOperationExecutor();

    /**
     * @return the help topic of the wizard, or null
     */
    public String getTopicKey() {
        return null;
    }

    /**
     * Shows the wizard on its welcome page, with its help topic.
     */
    @Override
    public void open() {
        start(getWelcomeWizardPage());
        setToolTipText(getTopicKey());
        super.open();
    }
}

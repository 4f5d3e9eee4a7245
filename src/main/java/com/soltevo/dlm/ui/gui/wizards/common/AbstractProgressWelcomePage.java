package com.soltevo.dlm.ui.gui.wizards.common;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import netapp.sumo.toolkit.gui.wizard.WelcomeWizardPage;
import netapp.sumo.toolkit.gui.wizard.WizardPage;

/**
 * The welcome page of a wizard whose next page runs its operation: the summary of what it does
 * and, unless switched off, a choice to force it.
 */
public abstract class AbstractProgressWelcomePage extends WelcomeWizardPage {

    private static final long serialVersionUID = 1L;

    private final JLabel summary = new JLabel();
    private final JCheckBox force = new JCheckBox("Force");

    protected AbstractProgressWelcomePage() {
        setLayout(new BorderLayout());
        add(summary, BorderLayout.NORTH);
        add(force, BorderLayout.SOUTH);
    }

    public void setShowForce(boolean showForce) {
        force.setVisible(showForce);
    }

    public boolean isForce() {
        return force.isVisible() && force.isSelected();
    }

    protected abstract String getPageSummary();

    @Override
    protected abstract WizardPage getNewNextPage();

    @Override
    public void onEntry() {
        summary.setText("<html>" + getPageSummary() + "</html>");
    }
}

/*
 * Welcome page of the history delete wizard: it shows a localized summary, labels the next button
 * Delete and leads to a progress page for the same wizard.
 */
package com.soltevo.dlm.ui.gui.wizards.history.delete;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.ui.gui.wizards.common.AbstractProgressWelcomePage;
import com.soltevo.dlm.utilities.GuiMsgKey;

import netapp.sumo.toolkit.gui.wizard.WizardPage;

public class WelcomePage extends AbstractProgressWelcomePage {
    private static final String PAGE_SUMMARY = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_HISTORY_DELETE_SUMMARY, new Object[]{"SnapManager for Oracle"});
    private final static String NEXT_LABEL = "Delete";
    
    public WelcomePage() {
        // Sets the inherited show-force flag to false for this page.
        setShowForce(false);
    }
    
 /**
     * Returns the next wizard page which is the progress page.
     *
     * @return the progress wizard page
     */
    @Override
    protected WizardPage getNewNextPage() { 
        // A new progress page bound to this page's wizard is built each time.
        return new ProgressPage(getWizard());
    }


    @Override
    protected String getPageSummary() {
        return PAGE_SUMMARY;
    }


    protected String getNextButtonLabel() {
        return NEXT_LABEL;
    }

}

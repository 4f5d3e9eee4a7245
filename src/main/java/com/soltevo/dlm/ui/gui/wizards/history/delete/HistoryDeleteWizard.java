/*
 * Wizard that deletes history entries for one profile. The constructor stores the profile and the
 * operation IDs in a HistoryDeleteSettings object. That same object is returned as the operation
 * executor, so the pages and the run share one settings object. It also supplies welcome and
 * finish pages, a localized title and a help topic key.
 */
package com.soltevo.dlm.ui.gui.wizards.history.delete;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.wizards.common.AbstractBaseWizard;
import com.soltevo.dlm.ui.gui.wizards.common.OperationExecutor;
import com.soltevo.dlm.utilities.GlobalContext;
import com.soltevo.dlm.utilities.GuiMsgKey;

import java.util.Set;

import netapp.sumo.toolkit.gui.SFrame;
import netapp.sumo.toolkit.gui.wizard.FinishWizardPage;
import netapp.sumo.toolkit.gui.wizard.WelcomeWizardPage;

public class HistoryDeleteWizard extends AbstractBaseWizard {
    
    /**
     * Localized once when the class loads, with the product name filled into the message.
     */
    private static final String WIZARD_TITLE = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_HISTORY_DELETE_TITLE, new Object[] {"SnapManager for Oracle"});
    
    private HistoryDeleteSettings settings;
    
    public static final String WIZARD = "HISTORY_DELETE_WIZARD";
    /**
     * Constructs a HistoryDeleteWIzard with a given parent frame and a modal flag
     * @param parent the parent frame
     * @param isModal the modal flag
     */
    public HistoryDeleteWizard(SFrame parent, boolean isModal, Profile profile, Set<String> operations) {
        super(parent, isModal);
        setName(WIZARD);
        settings = new HistoryDeleteSettings();
        settings.setProfile(profile);
        settings.setOperations(operations);
    }

    public String getTopicKey() {
        // The help key comes from the GUI configuration properties and is null when the property
        // is absent.
        return GlobalContext.getGUIConfigManager().getProperties().getProperty("ui.gui.history.delete.wizard.help.key");
    }

    @Override
    public String getTitle() {
        return WIZARD_TITLE;
    }

    public WelcomeWizardPage getWelcomeWizardPage() {
        // A new page is built on every call.
        return new WelcomePage();
    }

    @Override
    public FinishWizardPage getFinishWizardPage() {
        return new FinishPage();
    }

    public HistoryDeleteSettings getSettings() {
        return settings;
    }

    /**
     * Replacing the settings also changes what getOperationExecutor returns, and therefore what
     * runs.
     */
    public void setSettings(HistoryDeleteSettings settings) {
        this.settings = settings;
    }

    @Override
    public OperationExecutor getOperationExecutor() {
        return this.settings;
    }
}

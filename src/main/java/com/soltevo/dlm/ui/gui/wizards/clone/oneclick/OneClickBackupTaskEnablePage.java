package com.soltevo.dlm.ui.gui.wizards.clone.oneclick;

import java.awt.BorderLayout;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;
import com.soltevo.dlm.ui.gui.common.DescribedCheckBoxField;
import com.soltevo.dlm.ui.gui.wizards.common.SpecificationModel;
import com.soltevo.dlm.utilities.GuiMsgKey;

import netapp.sumo.toolkit.gui.wizard.WizardPage;

/**
 * The last page of the one-click clone wizard: whether the backup and the clone run their pre and
 * post tasks.
 */
public class OneClickBackupTaskEnablePage extends WizardPage {

    private static final long serialVersionUID = 1L;

    private final DescribedCheckBoxField runTasksField = new DescribedCheckBoxField(MessageBundle.localizeMessage(
            GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_TASKS_LABEL), MessageBundle.localizeMessage(
                    GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_TASKS_DESC), true);

    public OneClickBackupTaskEnablePage() {
        setLayout(new BorderLayout());
        add(runTasksField, BorderLayout.NORTH);
    }

    @Override
    public String getTitle() {
        return MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_TASKS_PAGE_TITLE);
    }

    /**
     * Keeps the backup's and the clone's tasks, or empties them when the box is cleared; no page
     * follows.
     */
    @Override
    protected WizardPage setupNextPage() {
        OneClickCloneSettings settings = (OneClickCloneSettings) ((OneClickCloneWizard) getWizard()).getSettings();
        if (runTasksField.isSelected()) {
            // made when missing, since the backup run reads the model's field
            settings.getBackupTaskSpecificationModel();
        } else {
            settings.setBackupTaskSpecificationModel(new SpecificationModel());
            settings.getTaskSpecificationModel().setWrapper(new TaskSpecificationWrapper());
        }
        return super.setupNextPage();
    }

    @Override
    protected String getNextButtonLabel() {
        return "Finish";
    }
}

package com.soltevo.dlm.ui.gui.wizards.history.delete;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.utilities.GuiMsgKey;

import netapp.sumo.toolkit.gui.wizard.FinishWizardPage;

/**
 * The last page of the history delete wizard: whether the entries were deleted.
 */
public class FinishPage extends FinishWizardPage {

    private static final long serialVersionUID = 1L;

    private final JLabel outcome = new JLabel();

    /**
     * How the delete ended, set by the progress page before this page is shown.
     */
    private SnapManagerResult result;

    public FinishPage() {
        setLayout(new BorderLayout());
        add(outcome, BorderLayout.NORTH);
    }

    void setResult(SnapManagerResult result) {
        this.result = result;
    }

    @Override
    public void onEntry() {
        outcome.setText(describe(result));
    }

    /**
     * @return the text telling whether the delete that ended so went well, or why it failed
     */
    static String describe(SnapManagerResult result) {
        return result.isSuccess() ? MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_HISTORY_DELETE_DELETED)
                : MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_HISTORY_DELETE_FAILED, result.getErrorString());
    }
}

package com.soltevo.dlm.ui.gui.wizards.history.delete;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.ui.gui.common.SwingRunnableHandler;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.wizards.common.OperationStarter;
import com.soltevo.dlm.utilities.GuiMsgKey;

import foxtrot.Job;
import netapp.sumo.toolkit.gui.wizard.Wizard;
import netapp.sumo.toolkit.gui.wizard.WizardPage;

/**
 * The page of the history delete wizard that deletes the entries, through the server of the
 * profile's host, when it is first shown, and tells how that went; the wizard's finish page
 * follows it.
 */
public class ProgressPage extends WizardPage implements OperationStarter {

    private static final long serialVersionUID = 1L;

    private final JLabel status = new JLabel();

    /**
     * How the delete ended; null until it ran.
     */
    private SnapManagerResult result;

    /**
     * @param wizard the history delete wizard the page belongs to
     */
    public ProgressPage(Wizard wizard) {
        setWizard(wizard);
        setLayout(new BorderLayout());
        add(status, BorderLayout.NORTH);
    }

    @Override
    public String getTitle() {
        return MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_HISTORY_DELETE_PROGRESS_TITLE);
    }

    /**
     * Runs the delete the first time the page is shown, keeping the GUI live meanwhile; coming back
     * to the page does not run it again.
     */
    @Override
    public void onEntry() {
        if (result == null) {
            final HistoryDeleteWizard wizard = (HistoryDeleteWizard) getWizard();
            result = (SnapManagerResult) SwingRunnableHandler.runJob(new Job() {
                @Override
                public Object run() {
                    return wizard.getOperationExecutor().execute(SnapManager.createFacade(wizard.getSettings().getProfile().getHost()),
                            ProgressPage.this);
                }
            });
            status.setText(FinishPage.describe(result));
        }
    }

    /**
     * Shows the server's answer as soon as it arrives.
     */
    @Override
    public void operationStarted(SnapManagerResult started) {
        SwingUtilities.invokeLater(() -> status.setText(FinishPage.describe(started)));
    }

    /**
     * @return the wizard's finish page, told how the delete ended
     */
    @Override
    protected WizardPage getNewNextPage() {
        FinishPage finish = (FinishPage) ((HistoryDeleteWizard) getWizard()).getFinishWizardPage();
        finish.setResult(result);
        return finish;
    }
}

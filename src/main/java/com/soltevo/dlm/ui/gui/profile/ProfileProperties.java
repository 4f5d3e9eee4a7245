package com.soltevo.dlm.ui.gui.profile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.ui.gui.common.DescribedCheckBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedComboBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedRadioButtonField;
import com.soltevo.dlm.ui.gui.common.DescribedTextField;
import com.soltevo.dlm.ui.gui.common.SwingRunnableHandler;
import com.soltevo.dlm.ui.gui.common.Utils;
import com.soltevo.dlm.ui.gui.profile.tab.HistoryTab;
import com.soltevo.dlm.ui.gui.profile.tab.PoliciesTab;
import com.soltevo.dlm.ui.gui.snapmanager.SMModel;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.utilities.GuiMsgKey;

import foxtrot.Job;
import netapp.sumo.toolkit.validate.ValidationException;

/**
 * The properties of a profile, the content of the window that shows them: its tabs (policies and
 * history) with OK, Apply and Cancel. Apply has the profile's server update the profile with the
 * entries of every tab and shows the profile as it then is; OK applies what changed and closes the
 * window, Cancel closes it.
 */
public class ProfileProperties extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final NALogger logger = NALogger.getLogger(ProfileProperties.class);

    private final Profile profile;

    /**
     * The tabs, in the order they are shown and applied.
     */
    private final List<ValidatableProfileTab> tabs = new ArrayList<ValidatableProfileTab>();

    /**
     * Enabled by changed() while the tabs hold entries not yet applied; it exists before the tabs,
     * which may call changed() while they are built.
     */
    private final JButton apply = new JButton(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_APPLY));

    public ProfileProperties(Profile profile) {
        super(new BorderLayout());
        this.profile = profile;
        JTabbedPane tabbedPane = new JTabbedPane();
        addTab(tabbedPane, GuiMsgKey.UI_GUI_PROFILE_PROPERTIES_POLICIES, new PoliciesTab(this));
        addTab(tabbedPane, GuiMsgKey.UI_GUI_PROFILE_PROPERTIES_HISTORY, new HistoryTab(this));
        JButton ok = new JButton(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_OK));
        JButton cancel = new JButton(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_CANCEL));
        ok.addActionListener(event -> {
            if (!apply.isEnabled() || apply()) {
                SwingUtilities.getWindowAncestor(this).dispose();
            }
        });
        apply.addActionListener(event -> apply());
        cancel.addActionListener(event -> SwingUtilities.getWindowAncestor(this).dispose());
        // filling the tabs changed their fields: nothing is to apply yet
        apply.setEnabled(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(apply);
        buttons.add(cancel);
        add(tabbedPane, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private void addTab(JTabbedPane tabbedPane, GuiMsgKey title, ValidatableProfileTab tab) {
        tabbedPane.addTab(MessageBundle.localizeMessage(title), tab);
        tabs.add(tab);
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Notes that an entry changed, so that Apply can take it.
     */
    public void changed() {
        apply.setEnabled(true);
    }

    /**
     * Makes a click on the check box enable Apply.
     */
    public void enableApplyOnChange(DescribedCheckBoxField field) {
        field.getComponent().addActionListener(event -> changed());
    }

    /**
     * Makes a choice of the radio button enable Apply.
     */
    public void enableApplyOnChange(DescribedRadioButtonField field) {
        field.getComponent().addActionListener(event -> changed());
    }

    /**
     * Makes a choice in the combo box enable Apply.
     */
    public void enableApplyOnChange(DescribedComboBoxField field) {
        field.getComponent().addActionListener(event -> changed());
    }

    /**
     * Makes an edit of the text enable Apply.
     */
    public void enableApplyOnChange(DescribedTextField field) {
        field.getComponent().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent event) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent event) {
                changed();
            }
        });
    }

    /**
     * Has each tab check its entries and put them into one update, has the profile's server make
     * it, and shows the profile as it then is; a refused entry or a failed update is shown instead.
     *
     * @return whether the profile was updated
     */
    private boolean apply() {
        ProfileUpdateSettings settings = new ProfileUpdateSettings(profile);
        try {
            for (ValidatableProfileTab tab : tabs) {
                tab.validateInput();
                tab.updateSettings(settings);
            }
        } catch (ValidationException | OperationException e) {
            // a tab may let the refusal of a validation rule through as it is
            showError(e.getMessage());
            return false;
        }
        SnapManagerResult result = (SnapManagerResult) SwingRunnableHandler.runJob(new Job() {
            @Override
            public Object run() {
                return SnapManager.createFacade(profile.getHost()).updateProfile(settings);
            }
        });
        if (!result.isSuccess()) {
            showError(logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_PROFILE_UPDATE_FAILED, profile.getName(), result.getErrorString()));
            return false;
        }
        SMModel.getInstance().loadProfile(profile);
        for (ValidatableProfileTab tab : tabs) {
            tab.refreshGUI(profile);
        }
        // showing the profile changed the fields, which is nothing to apply
        apply.setEnabled(false);
        return true;
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, Utils.wrapString(message, 80), MessageBundle.localizeMessage(
                GuiMsgKey.UI_GUI_ERROR_MESSAGE_PROFILE_UPDATE_ERROR), JOptionPane.ERROR_MESSAGE);
    }
}

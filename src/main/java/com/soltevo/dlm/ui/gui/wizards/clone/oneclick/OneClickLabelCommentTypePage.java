/*
 * Builds the one-click clone wizard's backup page and writes its choices into
 * OneClickCloneSettings. The rows are label, comment, backup type, retention, force, hot backup
 * and protect, shown in that order. It reuses the rows of LabelCommentTypePage, relabels them with
 * one-click texts, adds live validators to the label and comment fields, and adds its own
 * hot-backup and protect rows. Listeners tie the rows together: the type combo enables the
 * hot-backup box only for the online type, and the protect box controls the protect-now box.
 * validateInput repeats the live validators' rules, and updateSettings copies the fields into the
 * settings, making protect and protect-now mutually exclusive.
 */
package com.soltevo.dlm.ui.gui.wizards.clone.oneclick;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.ui.gui.common.DescribedCheckBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedComboBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedTextField;
import com.soltevo.dlm.ui.gui.common.ValidationUtilsTextFieldValidator;
import com.soltevo.dlm.ui.gui.wizards.backup.LabelCommentTypePage;
import com.soltevo.dlm.ui.gui.wizards.common.AbstractRPWizard;
import com.soltevo.dlm.utilities.GuiMsgKey;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import netapp.sumo.toolkit.gui.form.FormRow;
import netapp.sumo.toolkit.gui.form.FormRowPanel;
import netapp.sumo.toolkit.gui.wizard.Wizard;
import netapp.sumo.toolkit.gui.wizard.WizardPage;
import netapp.sumo.toolkit.validate.ValidationException;

public class OneClickLabelCommentTypePage extends LabelCommentTypePage {

    /**
     * Created in getProtectRow and getHotBackupRow. The listeners and updateSettings read these
     * fields, so initPage must have run first.
     */
    private DescribedCheckBoxField protectField;
    private DescribedCheckBoxField protectNowField;
    private DescribedCheckBoxField hotBackupField;
    public static final String HOTBACKUP_COMPONENT = "HOTBACKUP_COMPONENT";
    /**
     * Localized online type text. The type combo's selected text is compared with it as a plain
     * string.
     */
    private static final String ONLINE = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_ALM_TYPE_ONLINE);
    private static final String PAGE_TITLE = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_PAGE_TITLE);

    public OneClickLabelCommentTypePage(Wizard wizard) {
        super(wizard);
    }

    @Override
    protected JPanel initPage() {
        // Row order sets layout order. The type listener reads hotBackupField, which exists once
        // getHotBackupRow has run here, before any user action can fire the combo.
        FormRowPanel formRowPanel = new FormRowPanel();
        formRowPanel.addFormRow(getLabelRow());
        formRowPanel.addFormRow(getCommentRow());
        formRowPanel.addFormRow(getTypeRow());
        formRowPanel.addFormRow(getRetentionClassRow());
        formRowPanel.addFormRow(getForceRow());
        formRowPanel.addFormRow(getHotBackupRow());
        formRowPanel.addFormRow(getProtectRow());
        formRowPanel.finish();
        return formRowPanel;
    }

    @Override
    protected FormRow getCommentRow() {
        FormRow formRow = super.getCommentRow();
        DescribedTextField commentField = getCommentField();
        JTextField textField = commentField.getComponent();
        // Checks the comment on every edit against the same backup.attribute rule and
        // backupComment key that validateInput uses. The comment is left untrimmed in both places.
        textField.getDocument().addDocumentListener(new ValidationUtilsTextFieldValidator(textField,
                                                                                          "backup.attribute",
                                                                                          GuiMsgKey.UI_GUI_WIZARDS_BACKUP_COMMENT_LABEL,
                                                                                          "backupComment",
                                                                                          false));
        commentField.setLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_COMMENT_LABEL));
        commentField.setDescription(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_COMMENT_DESC));

        String toolTip = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_COMMENT_TOOL_TIP);
        // The tooltip is set only when its localized text is not empty; every other row uses the
        // same guard.
        if (!Utils.isEmpty(toolTip)) {
            commentField.setToolTipText(toolTip);
        }
        return formRow;
    }

    @Override
    protected FormRow getForceRow() {
        FormRow formRow = super.getForceRow();
        DescribedCheckBoxField forceField = getForceField();
        forceField.setLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_FORCE_LABEL));
        forceField.setDescription(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_FORCE_DESC));

        String toolTip = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_FORCE_TOOL_TIP);
        if (!Utils.isEmpty(toolTip)) {
            forceField.setToolTipText(toolTip);
        }
        return formRow;
    }

    @Override
    protected FormRow getLabelRow() {
        FormRow formRow = super.getLabelRow();
        DescribedTextField labelField = getLabelField();
        JTextField textField = labelField.getComponent();
        // Live check of the label. validateInput repeats the same check on the trimmed text.
        textField.getDocument().addDocumentListener(new ValidationUtilsTextFieldValidator(textField,
                                                                                          "backup.attribute",
                                                                                          GuiMsgKey.UI_GUI_WIZARDS_BACKUP_LABEL_LABEL,
                                                                                          "backupLabel",
                                                                                          false));

        labelField.setLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_LABEL_LABEL));
        labelField.setDescription(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_LABEL_DESC));

        String toolTip = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_LABEL_TOOL_TIP);
        if (!Utils.isEmpty(toolTip)) {
            labelField.setToolTipText(toolTip);
        }
        return formRow;
    }

    @Override
    protected FormRow getTypeRow() {
        // Relabels the parent's type combo and hooks it to the hot-backup box.
        FormRow formRow = super.getTypeRow();

        DescribedComboBoxField typeField = getTypeField();
        typeField.setLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_TYPE_LABEL));
        typeField.setDescription(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_TYPE_DESC));
        String toolTip = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_BACKUP_TYPE_TOOL_TIP);
        if (!Utils.isEmpty(toolTip)) {
            typeField.setToolTipText(toolTip);
        }
        ((JComboBox) typeField.getComponent()).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Enables the hot-backup box only when the selected text equals ONLINE; any other
                // type disables it. Its checked state is not cleared when it is disabled, and the
                // box stays hidden either way, as set by getHotBackupRow.
                JComboBox cb = (JComboBox) e.getSource();
                String selectedItem = (String) cb.getSelectedItem();
                if (selectedItem.equals(ONLINE)) {
                    hotBackupField.setEnabled(true);
                } else {
                    hotBackupField.setEnabled(false);
                }

            }
        });

        return formRow;
    }

    @Override
    protected FormRow getRetentionClassRow() {
        FormRow row = super.getRetentionClassRow();

        DescribedComboBoxField retainedField = getRetentionField();
        retainedField.setLabel(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_RETENTION_LABEL));
        retainedField.setDescription(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_RETENTION_DESC));

        String toolTip = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_RETENTION_TOOL_TIP);
        if (!Utils.isEmpty(toolTip)) {
            retainedField.setToolTipText(toolTip);
        }
        return row;
    }

    /**
     * Builds the protect and protect-now checkboxes stacked in a grid at the left of the row.
     */
    protected FormRow getProtectRow() {
        FormRow row = new FormRow();
        JPanel mainProtectPanel = new JPanel(new BorderLayout());
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        protectField = new DescribedCheckBoxField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_PROTECT_LABEL),
                                                  MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_PROTECT_DESC),
                false);
        protectField.getComponent().setName("FORCE_COMPONENT");

        // Protection is offered and preselected only when the wizard's profile has a data dataset
        // or an archive log dataset. With neither, the box is disabled and cleared.
        boolean allowDataProtection = ((AbstractRPWizard) getWizard()).getProfile().getDataset() != null;
        boolean allowArchivelogProtection = ((AbstractRPWizard) getWizard()).getProfile().getArchivelogDataset() != null;

        if (!allowDataProtection && !allowArchivelogProtection) {
            protectField.setEnabled(false);
            protectField.setSelected(false);
        } else {
            protectField.setEnabled(true);
            protectField.setSelected(true);
        }

        protectField.getComponent().addItemListener(new ItemListener() {
            // Protect-now follows protect: unchecking protect disables and clears it, while
            // checking protect only enables it without selecting it.
            public void itemStateChanged(ItemEvent e) {
                protectNowField.setEnabled(protectField.isSelected());
                if (!protectField.isSelected()) {
                    protectNowField.setSelected(false);
                }
            }
        });

        panel.add(protectField, gbc);

        gbc.gridy = 1;
        protectNowField = new DescribedCheckBoxField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_PROTECT_NOW_LABEL),
                                                     MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_PROTECT_DESC),
                false);
        protectNowField.getComponent().setName("FORCE_COMPONENT");
        panel.add(protectNowField, gbc);
        // The item listener fires only on later changes, so the initial enabled state is copied
        // here. Protect-now always starts unselected.
        protectNowField.setEnabled(protectField.isSelected());

        mainProtectPanel.add(panel, BorderLayout.WEST);
        // The tooltip goes on the protect box only.
        String toolTip = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_PROTECT_TOOL_TIP);
        if (!Utils.isEmpty(toolTip)) {
            protectField.setToolTipText(toolTip);
        }
        row.addComponent(mainProtectPanel);
        return row;
    }

    protected FormRow getHotBackupRow() {
        FormRow row = new FormRow();
        // Created disabled, unselected and hidden. Only the type combo listener changes its
        // enabled state afterwards.
        hotBackupField = new DescribedCheckBoxField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_HOTBACKUP_LABEL),
                                                    MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_HOTBACKUP_DESC),
                false);
        hotBackupField.getComponent().setName(HOTBACKUP_COMPONENT);
        hotBackupField.setEnabled(false);
        hotBackupField.setSelected(false);
        hotBackupField.setVisible(false);
        String toolTip = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_HOTBACKUP_TOOL_TIP);
        if (!Utils.isEmpty(toolTip)) {
            hotBackupField.setToolTipText(toolTip);
        }

        row.addComponent(hotBackupField);
        return row;
    }

    @Override
    public String getTitle() {
        return PAGE_TITLE;
    }

    @Override
    protected WizardPage getNewNextPage() {
        // Returns a new OneClickBackupTaskEnablePage on every call.
        return new OneClickBackupTaskEnablePage();
    }

    @Override
    protected void updateSettings() {
        // Requires the wizard to be a OneClickCloneWizard whose settings are
        // OneClickCloneSettings; otherwise the casts throw ClassCastException.
        OneClickCloneSettings settings = (OneClickCloneSettings) ((OneClickCloneWizard) getWizard()).getSettings();
        // The label is trimmed but the comment is stored as typed, matching how validateInput
        // checks each one.
        settings.setBackupComment(getCommentField().getText());
        settings.setBackupLabel(getLabelField().getText().trim());
        // Type and retention are parsed back from the combos' display text, so each selected
        // item's string must be one that fromString accepts.
        settings.setBackupType(DatabaseOperationMode.fromString(getTypeField().getSelectedItem().toString()));
        settings.setForced(getForceField().isSelected());
        settings.setRetention(RetentionClass.fromString(getRetentionField().getSelectedItem().toString()));
        // The hot-backup choice is copied even when the box is disabled for a non-online type.
        settings.setHotBackup(hotBackupField.isSelected());
        setProtectAndProtectNow(settings);
        // The host is taken from the profile held in the settings.
        settings.setHost(((OneClickCloneWizard) getWizard()).getSettings().getProfile().getHost());

    }

    /**
     * Protect-now takes priority over protect. With both boxes checked the settings get
     * protect=false and protectNow=true. With only protect checked they get protect=true and
     * protectNow=false, and with neither, both are false.
     */
    private void setProtectAndProtectNow(OneClickCloneSettings settings) {
        if (protectNowField.isSelected()) { // priority of "Protect Now" then "Protect" chk box, then "no type"
            settings.setProtect(false);
            settings.setProtectNow(protectNowField.isSelected());
        } else if (protectField.isSelected()) {
            settings.setProtect(protectField.isSelected());
            settings.setProtectNow(false);
        } else {
            settings.setProtect(false);
            settings.setProtectNow(false);
        }
    }

    @Override
    public void validateInput() throws ValidationException {
        try {
            // Same checks the live validators run: the label is trimmed first, while the comment
            // is checked exactly as typed.
            ValidationUtils.verifyField("backup.attribute",
                                        getLabelField().getText().trim(),
                                        GuiMsgKey.UI_GUI_WIZARDS_BACKUP_LABEL_LABEL,
                                        "backupLabel", false);
            ValidationUtils.verifyField("backup.attribute",
                                        getCommentField().getText(),
                                        GuiMsgKey.UI_GUI_WIZARDS_BACKUP_COMMENT_LABEL,
                                        "backupComment", false);
        } catch (OperationException oe) {
            // Written fully qualified because the imported Utils is a different class. It turns
            // the OperationException into the ValidationException this method declares.
            throw com.soltevo.dlm.ui.gui.common.Utils.createValidationException(oe);
        }

    }
}

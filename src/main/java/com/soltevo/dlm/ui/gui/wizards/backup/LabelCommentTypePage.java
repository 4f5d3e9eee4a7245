package com.soltevo.dlm.ui.gui.wizards.backup;

import java.awt.Component;

import javax.swing.JPanel;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.ui.gui.common.DescribedCheckBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedComboBoxField;
import com.soltevo.dlm.ui.gui.common.DescribedTextField;
import com.soltevo.dlm.ui.gui.wizards.common.ValidatableDataCollectionWizardPage;
import com.soltevo.dlm.utilities.GuiMsgKey;

import netapp.sumo.toolkit.gui.form.FormRow;
import netapp.sumo.toolkit.gui.wizard.Wizard;
import netapp.sumo.toolkit.gui.wizard.WizardPage;

/**
 * The page of a backup's label, comment, type (auto, online or offline), retention class and
 * force. Each getXxxRow builds its field, kept for getXxxField; the page lays out the rows it
 * wants in initPage and takes the entries in updateSettings when Next is pressed.
 */
public abstract class LabelCommentTypePage extends ValidatableDataCollectionWizardPage {

    private static final long serialVersionUID = 1L;

    private final JPanel content;
    private DescribedTextField labelField;
    private DescribedTextField commentField;
    private DescribedComboBoxField typeField;
    private DescribedComboBoxField retentionField;
    private DescribedCheckBoxField forceField;

    /**
     * Builds the page's content with initPage, for the wizard set first.
     */
    protected LabelCommentTypePage(Wizard wizard) {
        setWizard(wizard);
        content = initPage();
    }

    /**
     * @return the page's rows, laid out
     */
    protected abstract JPanel initPage();

    /**
     * Takes the page's entries into the wizard's settings.
     */
    protected abstract void updateSettings();

    @Override
    public JPanel getPageContent() {
        return content;
    }

    /**
     * Takes the entries, then goes on to the next page.
     */
    @Override
    protected WizardPage setupNextPage() {
        updateSettings();
        return super.setupNextPage();
    }

    protected FormRow getLabelRow() {
        labelField = new DescribedTextField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_LABEL_LABEL), null, "", 30);
        return row(labelField);
    }

    protected FormRow getCommentRow() {
        commentField = new DescribedTextField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_COMMENT_LABEL), null, "", 30);
        return row(commentField);
    }

    /**
     * The type combo holds the localized texts of auto, online and offline, auto selected.
     */
    protected FormRow getTypeRow() {
        String auto = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_ALM_TYPE_AUTO);
        typeField = new DescribedComboBoxField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_TYPE_LABEL), null,
                new String[] {auto, MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_ALM_TYPE_ONLINE), MessageBundle
                        .localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_ALM_TYPE_OFFLINE)}, auto);
        return row(typeField);
    }

    /**
     * The retention combo holds the localized texts of the limited retention classes, daily
     * selected.
     */
    protected FormRow getRetentionClassRow() {
        retentionField = new DescribedComboBoxField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_RETENTION_LABEL), null,
                RetentionClass.valuesNotUnlimited().stream().map(RetentionClass::toLocalizedString).toArray(), RetentionClass.DAILY
                        .toLocalizedString());
        return row(retentionField);
    }

    protected FormRow getForceRow() {
        forceField = new DescribedCheckBoxField(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_BACKUP_FORCE_LABEL), null, false);
        return row(forceField);
    }

    private static FormRow row(Component field) {
        FormRow row = new FormRow();
        row.addComponent(field);
        return row;
    }

    public DescribedTextField getLabelField() {
        return labelField;
    }

    public DescribedTextField getCommentField() {
        return commentField;
    }

    public DescribedComboBoxField getTypeField() {
        return typeField;
    }

    public DescribedComboBoxField getRetentionField() {
        return retentionField;
    }

    public DescribedCheckBoxField getForceField() {
        return forceField;
    }
}

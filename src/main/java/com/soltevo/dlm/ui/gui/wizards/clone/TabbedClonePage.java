package com.soltevo.dlm.ui.gui.wizards.clone;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.xmlbeans.XmlOptions;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.CloneTemplateResult;
import com.soltevo.dlm.process.common.specs.CloneSpecificationWrapper;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.ui.gui.common.Utils;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.utilities.GuiMsgKey;

import netapp.sumo.toolkit.gui.wizard.WizardPage;
import netapp.sumo.toolkit.validate.ValidationException;

/**
 * The clone specification page of the clone wizard, after the clone page and last: the
 * specification as XML to edit, either the one loaded from a file or the one the server writes
 * for the backup, with the source database's SID changed to the clone's. Save writes it to a file.
 */
public class TabbedClonePage extends WizardPage {

    private static final long serialVersionUID = 1L;
    private static final NALogger logger = NALogger.getLogger(TabbedClonePage.class);

    /**
     * Set once a specification was saved to a file: the clone page then keeps that file's name
     * when the user goes back to guessing the specification.
     */
    public static boolean isFiledSaved;

    private final JTextArea editor = new JTextArea(20, 60);

    /**
     * The specification validateInput read from the editor.
     */
    private transient CloneSpecificationWrapper edited;

    /**
     * Writes the editor's text to a file the user picks, and notes the file in the settings.
     */
    private final Action saveAction = new AbstractAction(MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_SAVE_LABEL)) {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(ClonePage.getLoadFilter());
            if (chooser.showSaveDialog(TabbedClonePage.this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = chooser.getSelectedFile();
            try {
                Files.writeString(file.toPath(), editor.getText());
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(TabbedClonePage.this, logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_ERROR_SAVING_CLONE_SPEC,
                        file, ex.getMessage()), ClonePage.ERROR, JOptionPane.ERROR_MESSAGE);
                return;
            }
            ((CloneWizard) getWizard()).getSettings().setCloneSpecfileName(file.getAbsolutePath());
            isFiledSaved = true;
        }
    };

    public TabbedClonePage(CloneWizard wizard) {
        setWizard(wizard);
        setLayout(new BorderLayout());
        add(new JScrollPane(editor), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JButton(saveAction));
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public String getTitle() {
        return MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_CREATION_TYPE_TITLE);
    }

    /**
     * Shows the loaded specification, or else the server's template for the backup with the
     * profile's SID replaced by the clone's; a template the server cannot write is reported and
     * leaves the editor empty.
     */
    @Override
    public void onEntry() {
        CloneWizard wizard = (CloneWizard) getWizard();
        CloneSettings settings = wizard.getSettings();
        CloneSpecificationModel model = settings.getCloneSpecificationModel();
        if (model.isLoaded()) {
            editor.setText(model.getInitialCloneSpecification().getCloneSpecificationDocument().xmlText(new XmlOptions()
                    .setSavePrettyPrint()));
            return;
        }
        Profile profile = wizard.getProfile();
        CloneTemplateResult template = SnapManager.createFacade(profile.getHost()).generateCloneTemplate(profile.getName(), settings
                .getBackupId());
        if (template.isSuccess()) {
            editor.setText(template.getCloneSpecification().replace(profile.getSid(), settings.getNewSID()));
        } else {
            editor.setText("");
            JOptionPane.showMessageDialog(this, logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_ERROR_GENERATING_CLONE_SPEC, settings
                    .getBackupId(), template.getErrorString()), ClonePage.ERROR, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @throws ValidationException when the text is not a valid clone specification
     */
    @Override
    public void validateInput() throws ValidationException {
        try {
            edited = new CloneSpecificationWrapper(((CloneWizard) getWizard()).getSettings().getNewSID(), new ByteArrayInputStream(editor
                    .getText().getBytes(StandardCharsets.UTF_8)));
        } catch (OperationException e) {
            throw Utils.createValidationException(e);
        }
    }

    /**
     * Takes the specification as the one the clone is made with; no page follows.
     */
    @Override
    protected WizardPage setupNextPage() {
        ((CloneWizard) getWizard()).getSettings().getCloneSpecificationModel().setWrapper(edited);
        return super.setupNextPage();
    }

    @Override
    protected String getNextButtonLabel() {
        return "Finish";
    }
}

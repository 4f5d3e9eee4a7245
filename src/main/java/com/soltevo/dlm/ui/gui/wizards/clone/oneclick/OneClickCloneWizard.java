package com.soltevo.dlm.ui.gui.wizards.clone.oneclick;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.CloneTemplateResult;
import com.soltevo.dlm.process.common.specs.CloneSpecificationWrapper;
import com.soltevo.dlm.ui.gui.snapmanager.SMModel;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.wizards.clone.CloneSettings;
import com.soltevo.dlm.ui.gui.wizards.clone.CloneWizard;
import com.soltevo.dlm.ui.gui.wizards.common.AbstractRPWizard;
import com.soltevo.dlm.utilities.GuiMsgKey;

/**
 * The one-click clone wizard: the backup page, then the page of the pre and post tasks; Finish
 * runs what the settings say (a clone of a backup, a backup and a clone of it, or a backup).
 */
public class OneClickCloneWizard extends AbstractRPWizard {

    private static final long serialVersionUID = 1L;

    private final transient OneClickCloneSettings settings;

    /**
     * Opens on the backup page.
     *
     * @param settings what to run, with the clone to make and the profile
     */
    public OneClickCloneWizard(Frame owner, OneClickCloneSettings settings) {
        super(owner, true, settings.getProfile());
        this.settings = settings;
        start(new OneClickLabelCommentTypePage(this));
    }

    /**
     * @return the OneClickCloneSettings
     */
    public CloneSettings getSettings() {
        return settings;
    }

    /**
     * Goes on as every wizard does and, once Next finished the wizard, runs the settings.
     */
    @Override
    public boolean next() {
        boolean taken = super.next();
        if (isFinished()) {
            CloneWizard.runOperation(getOwner(), settings, getProfile().getHost());
        }
        return taken;
    }

    /**
     * Opens the wizard that backs the profile's database up and clones that backup: it asks for
     * the SID of the clone, whose specification is the server's template for the profile's newest
     * backup with the profile's SID replaced by the clone's. The profile's backups are loaded first,
     * as opening it in a tree does; a profile without one is told.
     */
    public static void openForProfile(Frame owner, Profile profile) {
        if (!profile.isLoaded()) {
            SMModel.getInstance().loadProfile(profile);
        }
        if (profile.getBackups() == null || profile.getBackups().isEmpty()) {
            JOptionPane.showMessageDialog(owner, MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_WIZARDS_CLONE_ONECLICK_NO_BACKUP, profile
                    .getName()), profile.getName(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String newSid = JOptionPane.showInputDialog(owner, "SID", profile.getName(), JOptionPane.QUESTION_MESSAGE);
        if (newSid == null || newSid.trim().isEmpty()) {
            return;
        }
        CloneTemplateResult template = SnapManager.createFacade(profile.getHost()).generateCloneTemplate(profile.getName(), profile
                .getBackups().get(0).getId());
        if (!template.isSuccess()) {
            JOptionPane.showMessageDialog(owner, template.getErrorString(), profile.getName(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        OneClickCloneSettings settings = new OneClickCloneSettings();
        settings.setOpType(OneClickCloneSettings.OperationType.ONE_CLICK_CLONE);
        settings.setProfile(profile);
        settings.setNewSID(newSid.trim());
        settings.setHost(profile.getHost());
        settings.getCloneSpecificationModel().setWrapper(new CloneSpecificationWrapper(newSid.trim(), new ByteArrayInputStream(template
                .getCloneSpecification().replace(profile.getSid(), newSid.trim()).getBytes(StandardCharsets.UTF_8))));
        OneClickCloneWizard wizard = new OneClickCloneWizard(owner, settings);
        wizard.setTitle(profile.getName());
        wizard.open();
    }
}

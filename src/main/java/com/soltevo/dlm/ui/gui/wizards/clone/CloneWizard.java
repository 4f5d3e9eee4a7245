package com.soltevo.dlm.ui.gui.wizards.clone;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.ui.gui.common.SwingRunnableHandler;
import com.soltevo.dlm.ui.gui.common.Utils;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.model.Backup;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.wizards.common.OperationExecutor;

import foxtrot.Job;
import netapp.sumo.toolkit.gui.SFrame;
import netapp.sumo.toolkit.gui.wizard.Wizard;

/**
 * The wizard that clones a backup of a profile: the clone page, then the clone specification
 * page; Finish makes the clone.
 */
public class CloneWizard extends Wizard {

    private static final long serialVersionUID = 1L;
    private static final NALogger logger = NALogger.getLogger(CloneWizard.class);

    private final transient CloneSettings settings = new CloneSettings();
    private final transient Backup backup;

    /**
     * Opens on the clone page.
     */
    public CloneWizard(SFrame parent, Backup backup, Profile profile) {
        super(parent, true);
        this.backup = backup;
        settings.setProfile(profile);
        settings.setBackupId(backup.getId());
        start(new ClonePage(this));
    }

    public CloneSettings getSettings() {
        return settings;
    }

    /**
     * @return the backup cloned
     */
    public Backup getBackup() {
        return backup;
    }

    public Profile getProfile() {
        return settings.getProfile();
    }

    /**
     * Goes on as every wizard does and, once Next finished the wizard, makes the clone.
     */
    @Override
    public boolean next() {
        boolean taken = super.next();
        if (isFinished()) {
            runOperation(getOwner(), settings, getProfile().getHost());
        }
        return taken;
    }

    /**
     * Runs the operation of a finished wizard through the server of the host while the GUI stays
     * live, and shows why it failed when it did.
     */
    public static void runOperation(Component parent, OperationExecutor executor, String host) {
        SnapManagerResult result = (SnapManagerResult) SwingRunnableHandler.runJob(new Job() {
            @Override
            public Object run() {
                return executor.execute(SnapManager.createFacade(host), started -> logger.internal(executor.getOperationName()
                        + " started: " + started.getOperationId()));
            }
        });
        if (!result.isSuccess()) {
            JOptionPane.showMessageDialog(parent, Utils.wrapString(result.getErrorString(), 80), executor.getOperationName(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}

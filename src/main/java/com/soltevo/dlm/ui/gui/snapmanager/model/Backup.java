/*
 * A backup of a profile whose protection state, free flag and recovery status are read from its
 * backup cycle on each call, while id, label, status and start date come from the values Operation
 * cached.
 */
package com.soltevo.dlm.ui.gui.snapmanager.model;

import javax.swing.tree.DefaultMutableTreeNode;

import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.ProtectionState;
import com.soltevo.dlm.repository.processing.RecoveryStatus;

/**
 * A backup of a profile.
 */
public class Backup extends Operation {

    /**
     * The getters cast cycle to BackupOperationCycle, which this constructor's parameter type
     * guarantees.
     */
    public Backup(BackupOperationCycle cycle, com.soltevo.dlm.repository.common.Repository repository) {
        super(cycle, repository);
    }

    /**
     * Reads the backup's record again, with its database.
     */
    public void refreshModelDeep() {
        // Reloads the cycle and the cached fields first. It then reloads the database container,
        // but only when the cycle has one.
        refreshModelShallowWithInit();
        if (cycle.getDatabaseInstanceContainer() != null) {
            repository.refresh(cycle.getDatabaseInstanceContainer());
        }
    }

    public ProtectionState getProtectionState() {
        return ((BackupOperationCycle) cycle).getProtectionState();
    }

    public boolean isFreed() {
        return ((BackupOperationCycle) cycle).getIsFree();
    }

    public RecoveryStatus getRecoveryStatus() {
        return ((BackupOperationCycle) cycle).getRecoveryStatus();
    }

    public DefaultMutableTreeNode createBackupNode() {
        // The node does not allow children, so a tree model that asks allowsChildren draws it as a
        // leaf.
        return new DefaultMutableTreeNode(this, false);
    }
}

/*
 * Pairs a schedule the server reports with the profile it belongs to, so that one tree node can
 * hold both and show the schedule's name and state.
 */
package com.soltevo.dlm.ui.gui.snapmanager.model;

import javax.swing.tree.DefaultMutableTreeNode;

import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.ScheduledBackupCreateOperation;

/**
 * A scheduled backup of a profile, as the server tells it.
 */
public class ScheduledOperation {

    private final ScheduleStatusInfo schedule;
    private final Profile profile;

    public ScheduledOperation(ScheduleStatusInfo schedule, Profile profile, com.soltevo.dlm.repository.common.Repository repository) {
        this.schedule = schedule;
        this.profile = profile;
    }

    public ScheduledBackupCreateOperation getOperation() {
        return schedule.getOperation();
    }

    public Profile getProfile() {
        return profile;
    }

    public DefaultMutableTreeNode createScheduledOperationNode() {
        // The node's user object is this schedule and it allows no children, so it stays a leaf; a
        // tree labels it through toString.
        return new DefaultMutableTreeNode(this, false);
    }

    @Override
    public String toString() {
        // The label is the schedule's name with its state in parentheses.
        return schedule.getName() + " (" + schedule.getState() + ")";
    }
}

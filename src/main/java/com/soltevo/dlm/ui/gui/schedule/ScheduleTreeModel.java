/*
 * Keeps one shared Swing tree model for the schedule view, built eagerly when the class loads,
 * with a root labeled "Schedules".
 */
package com.soltevo.dlm.ui.gui.schedule;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The schedule tree: hosts, their profiles and what belongs to them.
 */
public final class ScheduleTreeModel {

    private static final ScheduleTreeModel INSTANCE = new ScheduleTreeModel();

    /**
     * The true flag makes the model ask each node's allowsChildren, so a node that allows children
     * shows as a folder even when empty.
     */
    private final DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("Schedules"), true);

    private ScheduleTreeModel() {}

    public static ScheduleTreeModel getInstance() {
        return INSTANCE;
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }
}

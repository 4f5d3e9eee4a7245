/*
 * Keeps one shared Swing tree model for the monitor view, built eagerly when the class loads, with
 * a root labeled "Monitor".
 */
package com.soltevo.dlm.ui.gui.monitor;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The monitor tree: hosts, their profiles and what belongs to them.
 */
public final class MonitorTreeModel {

    private static final MonitorTreeModel INSTANCE = new MonitorTreeModel();

    /**
     * The true flag makes the model ask each node's allowsChildren, so a node that allows children
     * shows as a folder even when empty.
     */
    private final DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("Monitor"), true);

    private MonitorTreeModel() {}

    public static MonitorTreeModel getInstance() {
        return INSTANCE;
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }
}

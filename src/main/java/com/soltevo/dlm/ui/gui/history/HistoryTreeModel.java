/*
 * Holds one shared DefaultTreeModel for the history tree, rooted at a node labelled "History".
 */
package com.soltevo.dlm.ui.gui.history;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The history tree: hosts, their profiles and what belongs to them.
 */
public final class HistoryTreeModel {

    private static final HistoryTreeModel INSTANCE = new HistoryTreeModel();

    /**
     * With asksAllowsChildren true, only a node that allows no children counts as a leaf, so an
     * empty profile node still shows as expandable.
     */
    private final DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("History"), true);

    private HistoryTreeModel() {}

    public static HistoryTreeModel getInstance() {
        return INSTANCE;
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }
}

/*
 * Wraps a Host as the user object of a Swing tree node, so getHost reads it back by cast and
 * toString makes the host's name the tree's label. The add overload takes profile nodes as
 * children.
 */
package com.soltevo.dlm.ui.gui.host;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.profile.AbstractProfileNode;
import com.soltevo.dlm.ui.gui.snapmanager.model.Host;

/**
 * A host in a tree, with its profiles below it.
 */
public abstract class AbstractHostNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized node has no model and getTreeModel returns null.
     */
    private final transient DefaultTreeModel treeModel;

    protected AbstractHostNode(Host host, DefaultTreeModel treeModel) {
        super(host);
        this.treeModel = treeModel;
    }

    public Host getHost() {
        return (Host) getUserObject();
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    public void add(AbstractProfileNode profileNode) {
        super.add(profileNode);
    }

    @Override
    public String toString() {
        return getHost().getName();
    }
}

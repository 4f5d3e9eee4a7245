package com.soltevo.dlm.ui.gui.operation;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.profile.AbstractProfileNode;
import com.soltevo.dlm.ui.gui.snapmanager.model.Operations;

/**
 * The operations of a profile in a tree, below its profile.
 */
public abstract class AbstractOperationsNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private final transient DefaultTreeModel treeModel;
    private AbstractProfileNode profileNode;

    protected AbstractOperationsNode(Operations operations, DefaultTreeModel treeModel) {
        super(operations);
        this.treeModel = treeModel;
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Notes the node of the profile the operations belong to, before it takes this node in.
     */
    public void setParent(AbstractProfileNode profileNode) {
        this.profileNode = profileNode;
    }

    public AbstractProfileNode getProfileNode() {
        return profileNode;
    }
}

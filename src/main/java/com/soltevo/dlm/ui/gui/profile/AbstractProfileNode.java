package com.soltevo.dlm.ui.gui.profile;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.operation.AbstractOperationsNode;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;

/**
 * A profile in a tree, with what belongs to it below it.
 */
public abstract class AbstractProfileNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private final transient DefaultTreeModel treeModel;

    protected AbstractProfileNode(Profile profile, DefaultTreeModel treeModel) {
        super(profile);
        this.treeModel = treeModel;
    }

    public Profile getProfile() {
        return (Profile) getUserObject();
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Puts the node of the profile's operations below the profile.
     */
    public void setOperationsNode(AbstractOperationsNode operationsNode) {
        add(operationsNode);
    }

    @Override
    public String toString() {
        return getProfile().getName();
    }
}

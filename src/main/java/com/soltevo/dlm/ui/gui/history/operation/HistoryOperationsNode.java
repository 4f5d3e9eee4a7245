/*
 * Gives a profile's operation-history node in the tree its label.
 */
package com.soltevo.dlm.ui.gui.history.operation;

import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.operation.AbstractOperationsNode;
import com.soltevo.dlm.ui.gui.snapmanager.model.Operations;

/**
 * The operation history of a profile in the history tree.
 */
public class HistoryOperationsNode extends AbstractOperationsNode {

    private static final long serialVersionUID = 1L;

    public HistoryOperationsNode(Operations operations, DefaultTreeModel treeModel) {
        super(operations, treeModel);
    }

    @Override
    public String toString() {
        return "Operation History (" + getChildCount() + ")";
    }
}

package com.soltevo.dlm.ui.gui.history.operation;

import javax.swing.tree.DefaultMutableTreeNode;

import com.soltevo.dlm.ui.gui.snapmanager.model.HistoryOperation;

/**
 * An entry of the operation history in the history tree.
 */
public class HistoryOperationNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public HistoryOperationNode(HistoryOperation historyOperation) {
        super(historyOperation, false);
    }
}

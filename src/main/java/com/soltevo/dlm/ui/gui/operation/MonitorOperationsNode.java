/*
 * Operations node of the monitor tree whose label carries its current child count; with three
 * operation nodes below it, toString gives "Operations (3)".
 */
package com.soltevo.dlm.ui.gui.operation;

import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.snapmanager.model.Operations;

/**
 * The operations of a profile in the monitor tree.
 */
public class MonitorOperationsNode extends AbstractOperationsNode {

    private static final long serialVersionUID = 1L;

    public MonitorOperationsNode(Operations operations, DefaultTreeModel treeModel) {
        super(operations, treeModel);
    }

    @Override
    public String toString() {
        return "Operations (" + getChildCount() + ")";
    }
}

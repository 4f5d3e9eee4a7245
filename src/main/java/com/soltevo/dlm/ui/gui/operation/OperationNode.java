/*
 * Monitor tree node holding one Operation; since it is built with allowsChildren false, it is a
 * leaf and adding a child throws IllegalStateException.
 */
package com.soltevo.dlm.ui.gui.operation;

import javax.swing.tree.DefaultMutableTreeNode;

import com.soltevo.dlm.ui.gui.snapmanager.model.Operation;

/**
 * An operation in the monitor tree.
 */
public class OperationNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public OperationNode(Operation operation) {
        super(operation, false);
    }
}

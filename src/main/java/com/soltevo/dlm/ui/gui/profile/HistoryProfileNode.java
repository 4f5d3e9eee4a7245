/*
 * Marks a profile node as belonging to the history tree; it adds no state or behavior to
 * AbstractProfileNode beyond its type.
 */
package com.soltevo.dlm.ui.gui.profile;

import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;

/**
 * A profile in the history tree.
 */
public class HistoryProfileNode extends AbstractProfileNode {

    private static final long serialVersionUID = 1L;

    public HistoryProfileNode(Profile profile, DefaultTreeModel treeModel) {
        super(profile, treeModel);
    }
}

/*
 * Marks a profile node as belonging to the main tree; it adds no state or behavior to
 * AbstractProfileNode beyond its type.
 */
package com.soltevo.dlm.ui.gui.profile;

import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;

/**
 * A profile in the main tree.
 */
public class ProfileNode extends AbstractProfileNode {

    private static final long serialVersionUID = 1L;

    public ProfileNode(Profile profile, DefaultTreeModel treeModel) {
        super(profile, treeModel);
    }
}

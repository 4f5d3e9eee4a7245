/*
 * Marks a host node as belonging to the monitor tree; it adds no state or behavior to
 * AbstractHostNode beyond its type.
 */
package com.soltevo.dlm.ui.gui.host;

import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.snapmanager.model.Host;

/**
 * A host in the monitor tree.
 */
public class MonitorHostNode extends AbstractHostNode {

    private static final long serialVersionUID = 1L;

    public MonitorHostNode(Host host, DefaultTreeModel treeModel) {
        super(host, treeModel);
    }
}

/*
 * Keeps the four tree models in step with one profile. For each model it finds every node that
 * shows that profile and puts a new node in its place, built by the profile's factory for that
 * tree. The rest of each tree is left as it is, and nothing changes in a tree that does not show
 * the profile.
 */
package com.soltevo.dlm.ui.gui.snapmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.ui.gui.history.HistoryTreeModel;
import com.soltevo.dlm.ui.gui.monitor.MonitorTreeModel;
import com.soltevo.dlm.ui.gui.profile.AbstractProfileNode;
import com.soltevo.dlm.ui.gui.schedule.ScheduleTreeModel;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;

/**
 * Keeps the trees in step with the model: a profile whose state changed gets its nodes built again
 * where the trees show it, the rest of the trees staying as they are.
 */
public final class TreeStateManager {

    private static final TreeStateManager INSTANCE = new TreeStateManager();

    private TreeStateManager() {}

    public static TreeStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The supplier is called once per matching node, so a profile shown twice in one tree gets two
     * fresh nodes there.
     */
    public void refreshProfile(Profile profile) {
        replace(SMModel.getInstance().getTreeModel(), profile, profile::createProfileNodeForMain);
        replace(MonitorTreeModel.getInstance().getTreeModel(), profile, profile::createProfileNodeForMonitor);
        replace(ScheduleTreeModel.getInstance().getTreeModel(), profile, profile::createProfileNodeForSchedule);
        replace(HistoryTreeModel.getInstance().getTreeModel(), profile, profile::createProfileNodeForHistory);
    }

    private static void replace(DefaultTreeModel model, Profile profile, Supplier<AbstractProfileNode> newNode) {
        List<AbstractProfileNode> shown = new ArrayList<AbstractProfileNode>();
        // Matching nodes at any depth are collected first and changed afterwards, so the tree is
        // not altered while the enumeration walks it. Profiles are matched by equals.
        for (Object node : Collections.list(((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration())) {
            if (node instanceof AbstractProfileNode && ((AbstractProfileNode) node).getProfile().equals(profile)) {
                shown.add((AbstractProfileNode) node);
            }
        }
        for (AbstractProfileNode node : shown) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
            // The new node goes back at the same index, keeping sibling order; a profile second of
            // three stays second. nodeStructureChanged tells listening JTrees that the parent's
            // children changed.
            int index = parent.getIndex(node);
            parent.remove(index);
            parent.insert(newNode.get(), index);
            model.nodeStructureChanged(parent);
        }
    }
}

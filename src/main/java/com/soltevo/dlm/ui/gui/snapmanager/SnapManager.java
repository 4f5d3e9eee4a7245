/*
 * Shows a window with four tabs, each a JTree over one of the shared tree models: the hosts tree
 * from SMModel, then the monitor, schedule and history trees. main builds the frame on the Swing
 * event thread, has SMModel load the hosts and fill all four models, then starts the poller with
 * SMModel.refresh as its task. Expanding a profile node whose profile is not loaded makes SMModel
 * load it; TreeStateManager then swaps that node for a new one, so the expansion is redone on the
 * replacement. Right-click menus open dialogs and wizards over the frame held in currentApp.
 */
package com.soltevo.dlm.ui.gui.snapmanager;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.soltevo.dlm.ui.gui.history.HistoryTreeModel;
import com.soltevo.dlm.ui.gui.history.operation.HistoryOperationNode;
import com.soltevo.dlm.ui.gui.monitor.MonitorTreeModel;
import com.soltevo.dlm.ui.gui.poller.PollerManager;
import com.soltevo.dlm.ui.gui.profile.AbstractProfileNode;
import com.soltevo.dlm.ui.gui.profile.ProfileNode;
import com.soltevo.dlm.ui.gui.profile.ProfileProperties;
import com.soltevo.dlm.ui.gui.schedule.ScheduleProperties;
import com.soltevo.dlm.ui.gui.schedule.ScheduleTreeModel;
import com.soltevo.dlm.ui.gui.snapmanager.model.Backup;
import com.soltevo.dlm.ui.gui.snapmanager.model.HistoryOperation;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.snapmanager.model.ScheduledOperation;
import com.soltevo.dlm.ui.gui.wizards.clone.CloneWizard;
import com.soltevo.dlm.ui.gui.wizards.clone.oneclick.OneClickCloneWizard;
import com.soltevo.dlm.ui.gui.wizards.history.delete.HistoryDeleteWizard;

import netapp.sumo.toolkit.gui.SFrame;

/**
 * The GUI: a window with the trees of the hosts of the user's repositories (main, monitor,
 * schedules and history); opening a profile loads what belongs to it, and the trees follow the
 * repositories as they change.
 */
public class SnapManager {

    /**
     * Set only in main, on the event thread; popup takes its frame from here, so menus rely on
     * main having run first.
     */
    private static SnapManager currentApp;

    /**
     * Dialogs and wizards opened from the menus use this frame as their owner, and getParentFrame
     * hands it out.
     */
    private final SFrame frame = new SFrame("SnapManager");

    private SnapManager() {
        // Tabs appear in this order; each tab shows one shared model, so a change to a model shows
        // in its tab.
        JTabbedPane trees = new JTabbedPane();
        addTree(trees, "Hosts", SMModel.getInstance().getTreeModel());
        addTree(trees, "Monitor", MonitorTreeModel.getInstance().getTreeModel());
        addTree(trees, "Schedules", ScheduleTreeModel.getInstance().getTreeModel());
        addTree(trees, "History", HistoryTreeModel.getInstance().getTreeModel());
        frame.getContentPane().add(trees);
        frame.setSize(800, 600);
        // Closing the window ends the whole process.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * The listeners capture this tree, so each tab's expansions and menus act on its own JTree.
     */
    private static void addTree(JTabbedPane trees, String title, DefaultTreeModel model) {
        JTree tree = new JTree(model);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                Object node = event.getPath().getLastPathComponent();
                // Only a profile node whose profile is not yet loaded is intercepted; loaded ones
                // and all other nodes expand normally.
                if (node instanceof AbstractProfileNode && !((AbstractProfileNode) node).getProfile().isLoaded()) {
                    // The parent path and the node's index are taken before loading because
                    // loadProfile goes through TreeStateManager, which removes this node and
                    // inserts a new one at the same index. The old node then no longer belongs to
                    // the tree.
                    TreePath host = event.getPath().getParentPath();
                    int index = ((TreeNode) host.getLastPathComponent()).getIndex((TreeNode) node);
                    SMModel.getInstance().loadProfile(((AbstractProfileNode) node).getProfile());
                    // Deferred until the current expansion event has finished, then expands
                    // whatever child now sits at the saved index. For example, a profile third
                    // under its host has index 2, and getChildAt(2) returns its replacement.
                    SwingUtilities.invokeLater(() -> tree.expandPath(host.pathByAddingChild(((TreeNode) host.getLastPathComponent())
                            .getChildAt(index))));
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        // Listening to both press and release covers platforms that report the popup trigger on
        // either one; popup ignores events that are not triggers.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                popup(tree, event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                popup(tree, event);
            }
        });
        trees.addTab(title, new JScrollPane(tree));
    }

    /**
     * Offers what can be done with the node under the mouse: a profile's properties and one-click
     * clone, a backup's clone, a schedule's properties, the deletion of history entries.
     */
    private static void popup(JTree tree, MouseEvent event) {
        // Null when the click falls on empty space, and then no menu is shown.
        TreePath path = tree.getPathForLocation(event.getX(), event.getY());
        if (!event.isPopupTrigger() || path == null) {
            return;
        }
        // A node already in the selection keeps the whole selection, so a right-click inside a
        // multiple selection of history entries deletes all of them.
        if (!tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
        SFrame frame = currentApp.frame;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        Object item = node.getUserObject();
        JPopupMenu menu = new JPopupMenu();
        // Checked in this order: profile node type, then a Backup or ScheduledOperation user
        // object, then history node type. Only the first match adds actions.
        if (node instanceof ProfileNode) {
            Profile profile = ((ProfileNode) node).getProfile();
            menu.add(action("Properties...", () -> {
                // The dialog is modal and titled with the profile's name, so setVisible blocks
                // until it is closed.
                JDialog dialog = new JDialog(frame, profile.getName(), true);
                dialog.getContentPane().add(new ProfileProperties(profile));
                dialog.pack();
                dialog.setLocationRelativeTo(frame);
                dialog.setVisible(true);
            }));
            menu.add(action("One-click clone...", () -> OneClickCloneWizard.openForProfile(frame, profile)));
        } else if (item instanceof Backup) {
            // The backup's profile comes from the parent node, which the cast requires to be a
            // ProfileNode.
            Profile profile = ((ProfileNode) node.getParent()).getProfile();
            menu.add(action("Clone...", () -> {
                CloneWizard wizard = new CloneWizard(frame, (Backup) item, profile);
                wizard.setTitle(item.toString());
                wizard.open();
            }));
        } else if (item instanceof ScheduledOperation) {
            menu.add(action("Properties...", () -> new ScheduleProperties((ScheduledOperation) item).open(frame)));
        } else if (node instanceof HistoryOperationNode) {
            // Keeps selection order and drops repeated operation ids; two selected entries of the
            // same operation give one id.
            Set<String> operations = new LinkedHashSet<String>();
            // Selected nodes that are not history entries are skipped.
            for (TreePath selected : tree.getSelectionPaths()) {
                if (selected.getLastPathComponent() instanceof HistoryOperationNode) {
                    operations.add(((HistoryOperation) ((HistoryOperationNode) selected.getLastPathComponent()).getUserObject()).getEntry()
                            .getOperationId());
                }
            }
            menu.add(action("Delete history...", () -> {
                // The wizard gets the profile of the clicked entry. Afterwards the model is
                // refreshed, so all four trees are rebuilt from the hosts.
                new HistoryDeleteWizard(frame, true, ((HistoryOperation) item).getProfile(), operations).open();
                SMModel.getInstance().refresh();
            }));
        }
        // A node that offers no action shows no menu at all.
        if (menu.getComponentCount() > 0) {
            menu.show(tree, event.getX(), event.getY());
        }
    }

    /**
     * Wraps a Runnable as a Swing Action, with the given text as its menu label.
     */
    private static Action action(String name, Runnable run) {
        return new AbstractAction(name) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                run.run();
            }
        };
    }

    public static SnapManager getCurrentApp() {
        return currentApp;
    }

    public SFrame getParentFrame() {
        return frame;
    }

    /**
     * Returns a new facade for the given host on each call.
     */
    public static SMGUIFacade createFacade(String host) {
        return new SMGUIFacade(host);
    }

    /**
     * All of startup runs on the event thread. The poller starts only after load, so its refreshes
     * always follow the first build of the trees.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            currentApp = new SnapManager();
            currentApp.frame.setVisible(true);
            SMModel.getInstance().load();
            PollerManager.getInstance().start(() -> SMModel.getInstance().refresh());
        });
    }

    /**
     * @return the GUI's Spring context, whose bean applicationConfigBundle is the configuration
     */
    public static SpringContext getSpringContext() {
        // The SpringContext class is initialised on first access, so the context is built only
        // when this is first called.
        return SpringContext.INSTANCE;
    }

    /**
     * Holds the GUI's Spring application context, made on first use.
     */
    public static final class SpringContext {

        private static final SpringContext INSTANCE = new SpringContext();

        private final org.springframework.context.support.GenericApplicationContext context =
                new org.springframework.context.support.GenericApplicationContext();

        private SpringContext() {
            // The configuration manager must be registered as a singleton before refresh; the
            // context is usable only after refresh.
            context.getBeanFactory().registerSingleton("applicationConfigBundle", com.soltevo.dlm.utilities.ConfigManager.getConfigManager());
            context.refresh();
        }

        public org.springframework.context.ApplicationContext getApplicationContext() {
            return context;
        }
    }
}

package com.soltevo.dlm.ui.gui.snapmanager;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.soltevo.dlm.ui.gui.history.HistoryTreeModel;
import com.soltevo.dlm.ui.gui.monitor.MonitorTreeModel;
import com.soltevo.dlm.ui.gui.poller.PollerManager;
import com.soltevo.dlm.ui.gui.profile.AbstractProfileNode;
import com.soltevo.dlm.ui.gui.schedule.ScheduleTreeModel;

import netapp.sumo.toolkit.gui.SFrame;

/**
 * The GUI: a window with the trees of the hosts of the user's repositories (main, monitor,
 * schedules and history); opening a profile loads what belongs to it, and the trees follow the
 * repositories as they change.
 */
public class SnapManager {

    private static SnapManager currentApp;

    private final SFrame frame = new SFrame("SnapManager");

    private SnapManager() {
        JTabbedPane trees = new JTabbedPane();
        addTree(trees, "Hosts", SMModel.getInstance().getTreeModel());
        addTree(trees, "Monitor", MonitorTreeModel.getInstance().getTreeModel());
        addTree(trees, "Schedules", ScheduleTreeModel.getInstance().getTreeModel());
        addTree(trees, "History", HistoryTreeModel.getInstance().getTreeModel());
        frame.getContentPane().add(trees);
        frame.setSize(800, 600);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    private static void addTree(JTabbedPane trees, String title, DefaultTreeModel model) {
        JTree tree = new JTree(model);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                Object node = event.getPath().getLastPathComponent();
                if (node instanceof AbstractProfileNode && !((AbstractProfileNode) node).getProfile().isLoaded()) {
                    TreePath host = event.getPath().getParentPath();
                    int index = ((TreeNode) host.getLastPathComponent()).getIndex((TreeNode) node);
                    SMModel.getInstance().loadProfile(((AbstractProfileNode) node).getProfile());
                    SwingUtilities.invokeLater(() -> tree.expandPath(host.pathByAddingChild(((TreeNode) host.getLastPathComponent())
                            .getChildAt(index))));
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        trees.addTab(title, new JScrollPane(tree));
    }

    public static SnapManager getCurrentApp() {
        return currentApp;
    }

    public SFrame getParentFrame() {
        return frame;
    }

    public static SMGUIFacade createFacade(String host) {
        return new SMGUIFacade(host);
    }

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
            context.getBeanFactory().registerSingleton("applicationConfigBundle", com.soltevo.dlm.utilities.ConfigManager.getConfigManager());
            context.refresh();
        }

        public org.springframework.context.ApplicationContext getApplicationContext() {
            return context;
        }
    }
}

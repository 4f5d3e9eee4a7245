package com.soltevo.dlm.ui.gui.snapmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.ui.gui.ReadOnlyRepositoryCacheManager;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;
import com.soltevo.dlm.ui.gui.history.HistoryTreeModel;
import com.soltevo.dlm.ui.gui.monitor.MonitorTreeModel;
import com.soltevo.dlm.ui.gui.schedule.ScheduleTreeModel;
import com.soltevo.dlm.ui.gui.snapmanager.model.Host;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.snapmanager.model.Repository;

/**
 * The main tree and the hosts all trees show: each host on which the database of a profile of the
 * user's repositories lies, under the name the user shows it by, in the order of their names.
 */
public final class SMModel {

    private static final SMModel INSTANCE = new SMModel();

    private final DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("Hosts"), true);
    private List<Host> hosts = new ArrayList<Host>();

    private SMModel() {}

    public static SMModel getInstance() {
        return INSTANCE;
    }

    public DefaultTreeModel getTreeModel() {
        return treeModel;
    }

    public List<Host> getHosts() {
        return hosts;
    }

    /**
     * Reads the hosts of the user's repositories, loads those the user has a login for, and builds
     * the trees.
     */
    @SuppressWarnings("unchecked")
    public synchronized void load() {
        List<Host> found = new ArrayList<Host>();
        for (RepositoryMapping mapping : GUICredentialManager.getInstance().getUserCredentials().getRepositoryMappings()) {
            Repository repository = new Repository(mapping.getRepositoryConnectionInfo());
            TreeSet<String> names = new TreeSet<String>();
            for (com.soltevo.dlm.repository.profile.Profile profile : ReadOnlyRepositoryCacheManager.getInstance().getRepositoryManager(
                    repository.getRepositoryDescriptor()).queryAllProfilesSorted()) {
                String hostName = profile.lookupTargetDatabaseCredential().getHostName();
                names.add(repository.mapHostName(hostName) != null ? repository.mapHostName(hostName) : hostName);
            }
            for (String name : names) {
                Host host = new Host(name, repository);
                if (host.isAuthenticated()) {
                    host.setLoaded(true);
                }
                found.add(host);
            }
        }
        if (!found.isEmpty()) {
            found.sort(found.get(0));
        }
        hosts = found;
        rebuild();
    }

    /**
     * Reads the loaded hosts again, and builds the trees.
     */
    public synchronized void refresh() {
        for (Host host : hosts) {
            if (host.isLoaded()) {
                host.setLoaded(true);
            }
        }
        rebuild();
    }

    /**
     * Loads a profile's backups, operations and history, as opening it in a tree does, and shows
     * them.
     */
    public synchronized void loadProfile(Profile profile) {
        profile.setLoaded(true);
        for (Host host : hosts) {
            if (host.getProfiles() != null && host.getProfiles().contains(profile)) {
                host.setLoaded(true);
            }
        }
        TreeStateManager.getInstance().refreshProfile(profile);
    }

    /**
     * Builds the main, monitor, schedule and history trees from the hosts.
     */
    public void rebuild() {
        DefaultTreeModel[] models = {treeModel, MonitorTreeModel.getInstance().getTreeModel(), ScheduleTreeModel.getInstance().getTreeModel(),
            HistoryTreeModel.getInstance().getTreeModel()};
        for (DefaultTreeModel model : models) {
            ((DefaultMutableTreeNode) model.getRoot()).removeAllChildren();
        }
        for (Host host : hosts) {
            ((DefaultMutableTreeNode) models[0].getRoot()).add(host.createHostNodeForMain());
            ((DefaultMutableTreeNode) models[1].getRoot()).add(host.createHostNodeForMonitor());
            ((DefaultMutableTreeNode) models[2].getRoot()).add(host.createHostNodeForSchedule());
            ((DefaultMutableTreeNode) models[3].getRoot()).add(host.createHostNodeForHistory());
        }
        for (DefaultTreeModel model : models) {
            model.reload();
        }
    }
}

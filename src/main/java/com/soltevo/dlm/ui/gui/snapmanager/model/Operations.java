/*
 * Holds, for one profile, the operation cycles and the operation history entries read from a
 * repository, and builds monitor and history tree nodes from them. Both lists are loaded in the
 * constructor and again by refreshModelWithInit. Each load looks the profile up by name, matches
 * results by id against the previous list so that existing objects are reused and shallowly
 * refreshed, and then refills the list in place. Each load also sets this object's name to a label
 * with the entry count, and that name alone drives equals, hashCode and compare.
 */
package com.soltevo.dlm.ui.gui.snapmanager.model;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.ui.gui.ReadOnlyRepositoryCacheManager;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;
import com.soltevo.dlm.ui.gui.common.GUIRepositoryManager;
import com.soltevo.dlm.ui.gui.common.SwingRunnableException;
import com.soltevo.dlm.ui.gui.common.SwingRunnableHandler;
import com.soltevo.dlm.ui.gui.history.HistoryTreeModel;
import com.soltevo.dlm.ui.gui.history.operation.HistoryOperationNode;
import com.soltevo.dlm.ui.gui.history.operation.HistoryOperationsNode;
import com.soltevo.dlm.ui.gui.monitor.MonitorTreeModel;
import com.soltevo.dlm.ui.gui.operation.AbstractOperationsNode;
import com.soltevo.dlm.ui.gui.operation.MonitorOperationsNode;
import com.soltevo.dlm.ui.gui.operation.OperationNode;
import com.soltevo.dlm.ui.gui.profile.AbstractProfileNode;
import com.soltevo.dlm.utilities.GuiMsgKey;

import java.util.ArrayList;
import java.util.List;

import netapp.sumo.toolkit.common.NameComparator;

public class Operations implements NameComparator {
    private static final NALogger logger = NALogger.getLogger(Operations.class);

    /**
     * The constructor already queries the repository through init, so the profile and repository
     * passed in must be usable at this point.
     */
    protected Operations(Profile p, com.soltevo.dlm.repository.common.Repository repo) {
        logger.internal("Creating operations for profile " + p.getName() + " of repo " + repo.getRepositoryDescriptor()
            .toPasswordlessConnectionInfo().toString());

        profile = p;
        repository = repo;
        // The profile and repository fields must be assigned before init, because both loaders
        // read them.
        init();
    }

    /**
     * Only logs; the reload itself is done by init.
     */
    private void refreshModel() {
        logger.internal("Calling refreshModel on Operations");
    }

    protected void refreshModelWithInit() {
        refreshModel();
        init();
    }

    private void init() {

        // Operations are loaded before history, so the name left afterwards is the history label
        // set by the second loader, e.g. "Operation History (4)".
        operations = getOperationsFromRepository(repository);
        historyOperations = getHistoriesFromRepository(repository);
    }

    public AbstractOperationsNode createOperationsNodeForMonitor(final AbstractProfileNode profileNode) {

        MonitorOperationsNode node = new MonitorOperationsNode(this, MonitorTreeModel.getInstance().getTreeModel());
        // The parent link is set before the children are added.
        node.setParent(profileNode);
        // The list is normally filled by the constructor; it stays null only if an earlier load
        // failed before the list was created, and then the load is retried here.
        if (operations == null) {
            operations = getOperationsFromRepository(repository);
        }
        if (operations != null) {
            for (Operation operation : operations) {
                // One OperationNode per operation, in the order the repository query returned
                // them.
                node.add(new OperationNode(operation));
            }
        }

        return node;
    }

    public AbstractOperationsNode createOperationsNodeForHistory(final AbstractProfileNode profileNode) {

        HistoryOperationsNode node = new HistoryOperationsNode(this, HistoryTreeModel.getInstance().getTreeModel());
        node.setParent(profileNode);
        // Same retry rule as for operations: a load is attempted again only when no list exists
        // yet.
        if (historyOperations == null) {
            historyOperations = getHistoriesFromRepository(repository);
        }
        if (historyOperations != null) {
            for (HistoryOperation historyOperation : historyOperations) {
                node.add(new HistoryOperationNode(historyOperation));
            }
        }

        return node;
    }

    public List<HistoryOperation> getHistoriesFromRepository(final com.soltevo.dlm.repository.common.Repository repo) {
        try {
            // The query and the list update run inside SwingRunnableHandler.invokeAndWait, which
            // blocks until done; the method then returns whatever the field holds.
            SwingRunnableHandler.invokeAndWait(new Runnable() {
                public void run() {
                    GUIRepositoryManager manager = ReadOnlyRepositoryCacheManager.getInstance()
                        .getRepositoryManager(repo.getRepositoryDescriptor());
                    // The repository profile is looked up again by name with the user's
                    // credentials, so the history reflects the repository's current state.
                    com.soltevo.dlm.repository.profile.Profile prof = manager.queryProfileByName(
                        GUICredentialManager.getInstance().getUserCredentials(), profile.getName());
                    List<OperationHistory> cycles = manager.queryOperationHistoryByProfile(prof);
                    List<HistoryOperation> newOperations = new ArrayList<HistoryOperation>();
                    HistoryOperation operation;
                    for (OperationHistory cycle : cycles) {
                        operation = null;
                        // Entries whose id is already present keep their object and get a shallow
                        // refresh, unseen ids get new HistoryOperation objects, and ids no longer
                        // returned are dropped.
                        if (historyOperations != null) {
                            // re-use operation object if already existing
                            boolean found = false;
                            for (HistoryOperation operation2 : historyOperations) {
                                if (operation2.getId().equals(cycle.getId())) {
                                    operation = operation2;
                                    operation.refreshModelShallowWithInit();
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                operation = new HistoryOperation(cycle, profile, repo);
                            }
                        }
                        if (operation == null)
                            operation = new HistoryOperation(cycle, profile, repo);
                        newOperations.add(operation);
                    }

                    // The list is cleared and refilled rather than replaced, so callers already
                    // holding the returned list see the new contents.
                    if (historyOperations == null)
                        historyOperations = new ArrayList<HistoryOperation>();
                    else
                        historyOperations.clear();
                    historyOperations.addAll(newOperations);
                }
            });
        }
        catch (SwingRunnableException e) {
            logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_UPDATE_ERROR_MESSAGE, e);
        }


        // For example, three history rows give the name "Operation History (3)"; if the first load
        // fails, the list stays null and the name is left as it was.
        if (historyOperations != null) {
            setName("Operation History (" + historyOperations.size() + ")");
        }
        return historyOperations;
    }

    public List<Operation> getOperationsFromRepository(final com.soltevo.dlm.repository.common.Repository repo) {
        try {
            SwingRunnableHandler.invokeAndWait(new Runnable() {
                public void run() {
                    GUIRepositoryManager manager = ReadOnlyRepositoryCacheManager.getInstance()
                        .getRepositoryManager(repo.getRepositoryDescriptor());
                    com.soltevo.dlm.repository.profile.Profile prof = manager.queryProfileByName(
                        GUICredentialManager.getInstance().getUserCredentials(), profile.getName());
                    // Same reuse rule as the history loader, keyed on operation cycle id.
                    List<OperationCycle> opCycles = manager.queryOperationCyclesByProfile(prof);
                    List<Operation> newOperations = new ArrayList<Operation>();
                    for (OperationCycle cycle : opCycles) {
                        Operation operation = null;
                        if (operations != null) {
                            // re-use operation object if already existing
                            boolean found = false;
                            for (Operation operation2 : operations) {
                                if (operation2.getId().equals(cycle.getId())) {
                                    operation = operation2;
                                    operation.refreshModelShallowWithInit();
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // The type checks run in this order, so a cycle matching several
                                // types gets the class of the first match; any other cycle becomes
                                // a plain Operation.
                                if (cycle instanceof BackupOperationCycle) {
                                    operation = new Backup((BackupOperationCycle) cycle, repo);
                                }
                                else if (cycle instanceof CloneSplitOperationCycle) {
                                    operation = new CloneSplit((CloneSplitOperationCycle) cycle, repo);
                                }
                                else if (cycle instanceof CloneOperationCycle) {
                                    operation = new Clone((CloneOperationCycle) cycle, repo);
                                }
                                else {
                                    operation = new Operation(cycle, repo);
                                }
                            }
                        }
                        // Covers the first load, when there is no previous list; the type dispatch
                        // is the same as above.
                        if (operation == null) {
                            if (cycle instanceof BackupOperationCycle) {
                                operation = new Backup((BackupOperationCycle) cycle, repo);
                            }
                            else if (cycle instanceof CloneSplitOperationCycle) {
                                operation = new CloneSplit((CloneSplitOperationCycle) cycle, repo);
                            }
                            else if (cycle instanceof CloneOperationCycle) {
                                operation = new Clone((CloneOperationCycle) cycle, repo);
                            }
                            else {
                                operation = new Operation(cycle, repo);
                            }
                        }
                        newOperations.add(operation);
                    }

                    if (operations == null)
                        operations = new ArrayList<Operation>();
                    else
                        operations.clear();
                    // Refilled in place, like the history list, so earlier references stay
                    // current.
                    operations.addAll(newOperations);
                }
            });
        }
        catch (SwingRunnableException e) {
            logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_UPDATE_ERROR_MESSAGE, e);
        }
        if (operations != null) {
            // For example, five cycles give "Operations (5)"; when the history load runs
            // afterwards, its label replaces this one.
            setName("Operations (" + operations.size() + ")");
        }
        return operations;
    }

    public String toString(boolean verbose) {
        return name;
    }

    public int compare(Object o1, Object o2) {
        // Compares by name with String.compareTo, which is case-sensitive; a null name on o1
        // throws a NullPointerException.
        Operations r1 = (Operations) o1;
        Operations r2 = (Operations) o2;
        return r1.getName().compareTo(r2.getName());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Operation> getOperations() {
        return operations;
    }

    public List<HistoryOperation> getHistoryOperations() {
        return historyOperations;
    }

    /**
     * Equality rests only on the name: two instances both labelled "Operations (2)" are equal
     * whatever profile they belong to, and two null names are also equal.
     */
    public boolean equals(Object o) {
        boolean retVal = false;
        if (o instanceof Operations) {
            retVal = true;
            Operations that = (Operations) o;
            if (name != null) {
                retVal = name.equals(that.name);
            }
            else if (that.name != null) {
                // Reached only when this name is null, so the result is false, since that.name is
                // non-null here.
                retVal = that.name.equals(name);
            }
        }
        return retVal;
    }

    public int hashCode() {
        // Matches equals: equal names give equal hashes, and a null name hashes to 0.
        return (name == null) ? 0 : name.hashCode();
    }

    /**
     * Set only by the loaders through setName, and null until a load completes.
     */
    private String name;
    /**
     * The GUI profile whose name keys both repository queries.
     */
    private Profile profile;
    private com.soltevo.dlm.repository.common.Repository repository;
    /**
     * Created on the first successful load and refilled in place afterwards.
     */
    private List<Operation> operations;
    /**
     * Created on the first successful history load and refilled in place afterwards.
     */
    private List<HistoryOperation> historyOperations;
}

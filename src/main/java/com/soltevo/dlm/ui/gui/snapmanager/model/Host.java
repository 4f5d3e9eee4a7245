/*
 * Models one host in the GUI: the name is resolved to an address and canonical name once at
 * construction, the current user's authentication for the host is cached, and the host's Profile
 * objects are read from its Repository. Authentication is kept in a nullable Boolean, where null
 * means not yet checked, and profiles are fetched only once the host is authenticated and marked
 * loaded. getProfilesFromRepository queries all profiles through a foxtrot Job and keeps those
 * whose target host name, or its repository alias, equals this host's name. It then builds or
 * reuses Profile objects inside SwingRunnableHandler.invokeAndWait. The createHostNodeFor* methods
 * turn the cached profiles into children of the main, monitor, schedule and history tree nodes.
 */
package com.soltevo.dlm.ui.gui.snapmanager.model;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.auth.AuthorizationException;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.ui.gui.ReadOnlyRepositoryCacheManager;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;
import com.soltevo.dlm.ui.gui.common.SwingRunnableException;
import com.soltevo.dlm.ui.gui.common.SwingRunnableHandler;
import com.soltevo.dlm.ui.gui.history.HistoryTreeModel;
import com.soltevo.dlm.ui.gui.host.AbstractHostNode;
import com.soltevo.dlm.ui.gui.host.HistoryHostNode;
import com.soltevo.dlm.ui.gui.host.HostNode;
import com.soltevo.dlm.ui.gui.host.MonitorHostNode;
import com.soltevo.dlm.ui.gui.host.ScheduleHostNode;
import com.soltevo.dlm.ui.gui.monitor.MonitorTreeModel;
import com.soltevo.dlm.ui.gui.schedule.ScheduleTreeModel;
import com.soltevo.dlm.ui.gui.snapmanager.SMModel;
import com.soltevo.dlm.ui.gui.snapmanager.SnapManager;
import com.soltevo.dlm.ui.gui.snapmanager.TreeStateManager;
import com.soltevo.dlm.utilities.GuiMsgKey;

import foxtrot.Job;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import netapp.sumo.toolkit.common.NameComparator;

/**
 * This class represents a host entity in the SMO GUI
 */
public class Host implements NameComparator, Serializable {
    private static final NALogger logger = NALogger.getLogger(Host.class);
    /**
     * The host's hostname that should respond to IP requests.  This is the name that was used to create the Host object.
     */
    private String name;
    /**
     * The IP address that the hostname resolved to.
     */
    private InetAddress ipAddress;
    /**
     * The fully qualified hostname of the host. If the hostname cannot be resolved to a fully qualified name, the value of this field
     * will be N/A.
     */
    private String fullyQualifiedName;

    /**
     * The host's descriptor, host-name mapping, repo info and short name are all read from this
     * object when profiles are loaded.
     */
    private Repository repository;

    /**
     * Tri-state cache: null means not yet checked and makes isAuthenticated ask the credential
     * manager again, while TRUE or FALSE hold the last result.
     */
    private Boolean authenticated;
    /**
     * Held only around the credential manager call in isAuthenticated.
     */
    private Object authenticationLock = new Object();
    /**
     * Set through setLoaded and cleared by unauthenticate; init and the node builders use profiles
     * only when this is true and the host is authenticated.
     */
    private boolean loaded;
    /**
     * Replaced wholesale by getProfilesFromRepository and init, and null until one of them has
     * run, so addProfile needs one of those to have run first.
     */
    private List<Profile> profiles;
    /**
     * Held while unauthenticate walks the profile list.
     */
    private Object profilesLock = new Object();
    /**
     * Static switch shared by every Host: while it is false, setLoaded leaves the loaded flag and
     * the profiles untouched.
     */
    private static boolean load = true;

    /**
     * Create a new host object given the specified string and repository object.
     *
     * @param name Usually either the fully qualified hostname of the host for which this object represents or the alias value assigned to
     *             the host via the repository.
     * @param repo Repository object
     */
    public Host(String name, Repository repo) {
        this.name = name;
        try {
            // Resolution may involve a DNS lookup, so constructing a Host can block.
            ipAddress = InetAddress.getByName(name);
            // getCanonicalHostName falls back to the textual IP address when no full name can be
            // found, so this field does not always hold a host name.
            fullyQualifiedName = ipAddress.getCanonicalHostName();
        }
        catch (UnknownHostException e) {
            // Reached only when the name cannot be resolved; ipAddress then stays null, so
            // getIpAddress returns null for such hosts.
            fullyQualifiedName = "N/A";
        }
        repository = repo;
    }

    /**
     * Only logs; the actual reload is done by init, which refreshModelWithInit calls right after
     * this.
     */
    private void refreshModel() {
        logger.internal("Calling refreshModel for host " + getName());
    }

    /**
     * Reloads only hosts already marked loaded; an unloaded host keeps whatever profile list it
     * had.
     */
    protected void refreshModelWithInit() {
        if (loaded) {
            logger.internal("Calling refreshModel for host " + getName());
            refreshModel();
            init();
        }
        else {
            logger.internal("Skipping refreshModel for host " + getName() + " as it is not loaded");
        }
    }

    private void init() {
        name = getName();
        // Reads the cached flag without triggering authentication, and a null (never checked) flag
        // counts as not authenticated. Any other case resets profiles to an empty list, dropping
        // the profiles held before.
        if ((isAuthenticatedNoSync() != null) && isAuthenticatedNoSync() && isLoaded()) {
            profiles = getProfilesFromRepository();

        }
        else
            profiles = new ArrayList<Profile>();
    }

    /**
     * Get the name of this Host.
     *
     * @return String of the host name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the host.
     *
     * @param name New name to use for the host
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares the two Host objects - for use in sorting arrays of Host objects by name.
     *
     * @param o1 The first Host object
     * @param o2 The second Host object
     * @return integer specifying order
     */
    public int compare(Object o1, Object o2) {
        // We want sort in ascending alphabetical order
        NameComparator nc1 = (NameComparator) o1;
        NameComparator nc2 = (NameComparator) o2;
        // Casts to NameComparator, so any NameComparator can be compared, not only Host. A null
        // name on o1 throws a NullPointerException, and the order is case-sensitive: "Zeta" sorts
        // before "alpha".
        return nc1.getName().compareTo(nc2.getName());
    }

    /**
     * Clears the authentication status and loaded state of this host and unauthenticates its profiles.
     */
    public void unauthenticate() {
        // Resetting to null rather than false makes the next isAuthenticated call consult the
        // credential manager again.
        authenticated = null;
        loaded = false;
        synchronized (profilesLock) {
            // The profiles stay in the list; each one only clears its own state.
            if (!Utils.isEmpty(profiles)) {
                for (Profile profile : profiles) {
                    profile.unauthenticate();
                }
            }
        }
    }

    /**
     * Clears the cached authentication status so that it is checked again on the next call to {@link #isAuthenticated()}.
     */
    public void triggerReauthentication() {
        // Unlike unauthenticate, this leaves the loaded flag and the profiles alone.
        authenticated = null;
    }

    /**
     * Authenticates the user for this host through the GUICredentialManager and caches the result.
     *
     * @return The authentication status for this host.
     */
    public boolean isAuthenticated() {
        // The credential manager is consulted only while the flag is null. After that, the cached
        // TRUE or FALSE is returned until unauthenticate or triggerReauthentication resets it.
        if (authenticated == null) {
            // Set before the lookup so the flag is non-null while it runs; a caller arriving
            // meanwhile reads false instead of starting a second lookup.
            authenticated = false;
            synchronized (authenticationLock) {
                // Passes the current name, which may be a repository alias rather than a
                // resolvable host name.
                authenticated = GUICredentialManager.getInstance().authenticateUserForHost(getName());
            }
        }
        return authenticated;
    }

    /**
     * Returns the authenticated status for this host. Don't use this method unless you know what you're doing.  Use {@link
     * #isAuthenticated()} instead.
     *
     * @return Returns the authenticated status for this host
     *
     * @see #isAuthenticated()
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("IS")
    public Boolean isAuthenticatedNoSync() {
        // Returns null while authentication has not been checked, so callers must test for null
        // before unboxing, as init and the node builders do.
        return authenticated;
    }

    /**
     * Indicator whether this host is loaded
     *
     * @return if the host is loaded
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Sets this host as loaded, if loading is enabled, and loads its profiles when set to true
     *
     * @param loaded - true if is loaded, false otherwise
     */
    public void setLoaded(boolean loaded) {
        // When the static load switch is off, the call is ignored entirely, including
        // setLoaded(false).
        if (isLoad()) {
            this.loaded = loaded;
            if (this.loaded) {
                // Runs on every setLoaded(true), even when the host is already loaded, so each
                // such call re-reads the repository.
                getProfilesFromRepository(); //This updates this.profiles list
            }
        }
    }

    /**
     * Adds a profile object to an existing profile list under this host
     *
     * @param profile Profile to add
     */
    public void addProfile(Profile profile) {
        // Appends to the current list, which the next repository reload replaces.
        profiles.add(profile);
    }

    /**
     * Loads the profiles of this host from the repository, re-using existing Profile objects, and stores them as this host's profiles.
     */
    private List<Profile> getProfilesFromRepository() {
        // With a null descriptor the query is skipped and an error is logged, and the assignment
        // at the end still leaves profiles as an empty list.
        RepositoryDescriptor desc = repository.getRepositoryDescriptor();
        List<Profile> newProfiles = new ArrayList<Profile>();

        if (desc != null) {
            final com.soltevo.dlm.repository.common.Repository repo = ReadOnlyRepositoryCacheManager.getInstance().openRepository(desc);
            final List<com.soltevo.dlm.repository.profile.Profile> repositoryProfiles =
                (List<com.soltevo.dlm.repository.profile.Profile>) SwingRunnableHandler.runJob(new Job() {
                    @Override
                    public Object run() {
                        return ReadOnlyRepositoryCacheManager.getInstance()
                            .getRepositoryManager(repo.getRepositoryDescriptor()).queryAllProfilesSorted();
                    }
                });

            // prune profiles that do not belong under this host
            for (int i = repositoryProfiles.size() - 1; i >= 0; i--) {
                com.soltevo.dlm.repository.profile.Profile profile = repositoryProfiles.get(i);
                String hostName = profile.lookupTargetDatabaseCredential().getHostName();
                // When the repository has no alias for the stored host name (null), the raw name
                // is used, and it must equal this host's name exactly. For example, a profile
                // stored for "db1" with alias "prod" stays only under the Host named "prod".
                String hostNameAlias = repository.mapHostName(hostName);
                String hostNameToUse = hostNameAlias;
                if (hostNameToUse == null) {
                    hostNameToUse = hostName;
                }
                if (!name.equals(hostNameToUse)) {
                    repositoryProfiles.remove(profile);
                }
            }

            try {
                // Profile objects are built and error dialogs shown inside invokeAndWait, which
                // blocks until the block finishes. A SwingRunnableException is only logged, and
                // whatever was collected so far becomes the new list.
                SwingRunnableHandler.invokeAndWait(new Runnable() {
                    public void run() {
                        GUICredentialManager guiCredentialManager = GUICredentialManager.getInstance();
                        for (com.soltevo.dlm.repository.profile.Profile profile : repositoryProfiles) {
                            Profile guiProfile = null;
                            try {
                                // Matching on profile name against the previous list keeps
                                // existing Profile objects and their state, refreshing a matched
                                // one instead of rebuilding it.
                                if (profiles != null) {
                                    // re-use profile object if already existing
                                    boolean found = false;
                                    for (Profile profile2 : profiles) {
                                        if (profile2.getName().equals(profile.getName())) {
                                            guiProfile = profile2;
                                            guiProfile.refreshModelWithInit();
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        guiProfile = new Profile(profile, repo);
                                        // A new profile that is authenticated and has no backups
                                        // is marked loaded and refreshed in the tree state
                                        // manager; isAuthenticated here may call the credential
                                        // manager.
                                        if (((guiProfile.getBackups() == null) || (guiProfile.getBackups(
                                            ).isEmpty())) && guiProfile.isAuthenticated()) {
                                            guiProfile.setLoaded(true);
                                            TreeStateManager.getInstance().refreshProfile(guiProfile);
                                        }
                                    }
                                }
                                // Reached when there was no previous list (profiles null); in that
                                // case a new profile is never auto-loaded.
                                if (guiProfile == null) {
                                    guiProfile = new Profile(profile, repo);
                                }
                                // An AuthorizationException from any step above skips the add
                                // below, so that profile is left out of the new list and the user
                                // sees an error dialog instead.
                                guiCredentialManager.setProfileMapping(repository.getRepoInfo(), guiProfile.getName());
                                newProfiles.add(guiProfile);
                            }
                            catch (AuthorizationException ae) {
                                String suggestion;
                                String errorMessage;
                                // guiProfile is still null when the exception came from the
                                // Profile constructor, so the repository profile's name is used.
                                String profileName = (guiProfile != null) ? guiProfile.getName() : profile.getName();
                                suggestion = MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_ERROR_MESSAGE_AUTH_PROFILE_NAME_CLASH_SUGGESTION,
                                    new Object[] {profileName, Host.this.getName()});
                                errorMessage = Utils.niceThrowableMessage(ae);

                                // if authorization fails because the profile name clashes with another
                                // existing profile on the same host, inform the user about it
                                JFrame parentFrame = SnapManager.getCurrentApp().getParentFrame();
                                // The suggestion is appended only when the message contains this
                                // code; either way the text goes through wrapString with width 60
                                // before the dialog is shown.
                                if (errorMessage.indexOf("20009") > -1) {
                                    String message = com.soltevo.dlm.ui.gui.common.Utils.wrapString(errorMessage + "\n\n" + suggestion, 60);
                                    JOptionPane.showMessageDialog(parentFrame, message,
                                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_ERROR_MESSAGE_PROFILE_LOAD_ERROR),
                                        JOptionPane.ERROR_MESSAGE);
                                }
                                else {
                                    String message = com.soltevo.dlm.ui.gui.common.Utils.wrapString(errorMessage, 60);
                                    JOptionPane.showMessageDialog(parentFrame, message,
                                        MessageBundle.localizeMessage(GuiMsgKey.UI_GUI_ERROR_MESSAGE_PROFILE_LOAD_ERROR),
                                        JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                });
            }
            catch (SwingRunnableException e) {
                logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_UPDATE_ERROR_MESSAGE, e);
            }
        }
        else
            logger.error(GuiMsgKey.UI_GUI_ERROR_MESSAGE_ERROR_GETTING_REPOSITORY_DESCRIPTOR, new Object[] {repository.getShortName()});

        // Replaces the field on every path, so an empty or partial list overwrites the previous
        // one, and Profile objects not found again are dropped.
        profiles = newProfiles;
        return profiles;
    }

    public AbstractHostNode createHostNodeForMain() {
        AbstractHostNode node = new HostNode(this, SMModel.getInstance().getTreeModel());
        // Profiles are attached only when authentication is known to be true and the host is
        // loaded; otherwise the node is returned with no children.
        if ((isAuthenticatedNoSync() != null) && isAuthenticatedNoSync() && isLoaded()) {
            if (profiles != null) {
                for (Profile profile : profiles) {
                    node.add(profile.createProfileNodeForMain());
                }
            }
        }
        return node;
    }

    public AbstractHostNode createHostNodeForMonitor() {
        // Same gating as createHostNodeForMain, but each profile contributes a monitor node.
        AbstractHostNode node = new MonitorHostNode(this, MonitorTreeModel.getInstance().getTreeModel());
        if ((isAuthenticatedNoSync() != null) && isAuthenticatedNoSync() && isLoaded()) {
            if (profiles != null) {
                for (Profile profile : profiles) {
                    node.add(profile.createProfileNodeForMonitor());
                }
            }
        }
        return node;
    }

    public AbstractHostNode createHostNodeForSchedule() {
        // Same gating as createHostNodeForMain, but each profile contributes a schedule node.
        AbstractHostNode node = new ScheduleHostNode(this, ScheduleTreeModel.getInstance().getTreeModel());
        if ((isAuthenticatedNoSync() != null) && isAuthenticatedNoSync() && isLoaded()) {
            if (profiles != null) {
                for (Profile profile : profiles) {
                    node.add(profile.createProfileNodeForSchedule());
                }
            }
        }
        return node;
    }

    public AbstractHostNode createHostNodeForHistory() {
        // Same gating as createHostNodeForMain, but each profile contributes a history node.
        AbstractHostNode node = new HistoryHostNode(this, HistoryTreeModel.getInstance().getTreeModel());
        if ((isAuthenticatedNoSync() != null) && isAuthenticatedNoSync() && isLoaded()) {
            if (profiles != null) {
                for (Profile profile : profiles) {
                    node.add(profile.createProfileNodeForHistory());
                }
            }
        }
        return node;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public Repository getRepository() {
        return repository;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    /**
     * Static flag read by every Host's setLoaded.
     */
    public static boolean isLoad() {
        return load;
    }

    public static void setLoad(boolean load) {
        Host.load = load;
    }

}

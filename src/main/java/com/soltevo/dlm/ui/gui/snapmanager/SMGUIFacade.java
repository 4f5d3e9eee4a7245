package com.soltevo.dlm.ui.gui.snapmanager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.handler.Handler;

import com.soltevo.dlm.api.soap.ArchivelogPruneInfo;
import com.soltevo.dlm.api.soap.BackupLocationInfo;
import com.soltevo.dlm.api.soap.BackupModeAndRetentionTypeInfo;
import com.soltevo.dlm.api.soap.CloneTemplateResult;
import com.soltevo.dlm.api.soap.DataBackupInfo;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.PluginListResult;
import com.soltevo.dlm.api.soap.ProtectionPolicyInfo;
import com.soltevo.dlm.api.soap.ProtectionPolicyListResult;
import com.soltevo.dlm.api.soap.SMO;
import com.soltevo.dlm.api.soap.ScheduleListResult;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.OperationStatusResult;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.api.soap.common.StringResult;
import com.soltevo.dlm.process.common.specs.xmlbeans.CloneSpecificationDocument;
import com.soltevo.dlm.process.common.specs.xmlbeans.PreposttaskSpecificationDocument;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.server.SMOServer;
import com.soltevo.dlm.server.soap.SessionHandler;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;
import com.soltevo.dlm.ui.gui.profile.ProfileUpdateSettings;
import com.soltevo.dlm.ui.gui.snapmanager.model.Profile;
import com.soltevo.dlm.ui.gui.wizards.common.OperationStarter;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.snapfile.api.SpaceReservation;

/**
 * The server of a host as the GUI calls it: a client of its service SMO that sends the user's
 * session (the repositories and the login on the host).
 */
public class SMGUIFacade {

    private final SMO smo;

    public SMGUIFacade(String host) {
        GUICredentialManager credentials = GUICredentialManager.getInstance();
        try {
            smo = Service.create(new URL(SMOServer.getEndPointUrlString("SMO", host, ConfigManager.getConfigManager().getConfigAsInt(
                    ConfigManager.ConfigEnum.SMO_SERVER_PORT)) + "?wsdl"), new QName("http://vendor.example/smai/SMO", "SMOImplService"))
                    .getPort(SMO.class);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(host, e);
        }
        ((BindingProvider) smo).getBinding().setHandlerChain(List.<Handler>of(new SessionHandler(new SnapManagerSession(credentials
                .getUserCredentials(), credentials.getHostLogin(host)))));
    }

    public StringResult getServerPlatform() {
        return smo.getPlatform();
    }

    /**
     * @return the profile's schedules; an empty list, which the service sends as none, is empty
     */
    public ScheduleListResult listSchedules(String profileName) {
        ScheduleListResult result = smo.scheduleList(profileName);
        if (result.getSchedules() == null) {
            result.setSchedules(new ArrayList<ScheduleStatusInfo>());
        }
        return result;
    }

    /**
     * Tells the starter of an operation the server started, waits until it and the operations
     * chained to it ended, and returns how it ended; an operation that did not start is returned
     * as the server answered.
     */
    private SnapManagerResult follow(String profileName, SnapManagerResult started, OperationStarter starter) {
        starter.operationStarted(started);
        if (!started.isSuccess() || started.getOperationId() == null) {
            return started;
        }
        OperationStatusResult status;
        while ("RUNNING".equals((status = smo.getChainedOperationStatus(profileName, started.getOperationId())
                .getOperationStatusResult()).getStatus())) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return status;
            }
        }
        return status.getTargetOperationResult() != null ? status.getTargetOperationResult() : status;
    }

    /**
     * Deletes entries of the profile's operation history; the server has deleted them when it
     * answers, and the starter is told of that answer.
     *
     * @param ids the raw ids of the entries' operations
     */
    public SnapManagerResult deleteHistory(OperationStarter starter, String profileName, Set<String> ids) {
        SnapManagerResult result = smo.deleteHistory(profileName, ids.stream().map(OperationId::new).toArray(OperationId[]::new));
        starter.operationStarted(result);
        return result;
    }

    /**
     * @return the protection policies the server offers; none, which the service sends as no
     *         list, is an empty list
     * @throws SmoException when the server could not list them
     */
    public ProtectionPolicyListResult createProtectionPolicyList() {
        ProtectionPolicyListResult result = smo.listProtectionPolicies();
        if (!result.isSuccess()) {
            throw new SmoException(result.getErrorString());
        }
        if (result.getProtectionPolicyList() == null) {
            result.setProtectionPolicyList(new ArrayList<ProtectionPolicyInfo>());
        }
        return result;
    }

    /**
     * Has the server update the profile with the settings its properties collected (what they
     * leave null the profile keeps), and waits until the update ended.
     *
     * @return how the update ended
     */
    public SnapManagerResult updateProfile(ProfileUpdateSettings settings) {
        String profileName = settings.getProfile().getName();
        Set<HistoryInfo> history = settings.getHistoryinfo();
        SnapManagerResult started = smo.profileUpdate(profileName, null, null, null, null, null, null, settings.getRetentionInfo(), null,
                settings.getDatasetInfo(), settings.getArchivelogSettingsInfo(), false, settings.isRemoveDataset(), null,
                history == null ? null : history.toArray(new HistoryInfo[0]));
        // nothing shows the update while it runs
        return follow(profileName, started, operation -> { });
    }

    /**
     * @return the paths of the server's plug-in scripts of the operation and sub-operation, in its
     *         plug-in directory
     * @throws SmoException when the server could not list them
     */
    public List<String> listPlugins(String operation, String subOperation) {
        PluginListResult result = smo.pluginList(operation, subOperation);
        if (!result.isSuccess()) {
            throw new SmoException(result.getErrorString());
        }
        return result.getPlugins() == null ? new ArrayList<String>() : result.getPlugins();
    }

    /**
     * @param backupId the id of a backup of the profile
     * @return the backup's copies on secondary storage, or null when it has none or the server
     *         could not list them: the backup is not protected
     */
    public BackupLocationInfo[] listSecondaryBackupLocations(String profileName, String backupId) {
        List<BackupLocationInfo> locations = smo.backupLocationList(profileName, null, new OperationId(backupId)).getBackupLocations();
        return locations == null || locations.isEmpty() ? null : locations.toArray(new BackupLocationInfo[0]);
    }

    /**
     * @param backupId the id of a backup of the profile
     * @return the clone specification the server writes for the backup, with the database's own
     *         paths
     */
    public CloneTemplateResult generateCloneTemplate(String profileName, String backupId) {
        return smo.generateCloneTemplate(profileName, null, new OperationId(backupId));
    }

    /**
     * Clones a backup of the profile and waits until the clone ended.
     *
     * @param backup the backup's label when byLabel is set, else its id
     * @param host the host the clone is made on, or null for the profile's
     * @param spaceReservation the space reservation of the clone's storage, or null for the
     *        storage's own
     * @param copyId the backup's copy on secondary storage, or null for the server's choice
     * @param tasks the pre and post tasks, or null
     * @return how the clone ended
     */
    public SnapManagerResult createClone(OperationStarter starter, Profile profile, String backup, boolean byLabel, String newSid,
            String host, String label, String comment, CloneSpecificationDocument cloneSpecification, SpaceReservation spaceReservation,
            boolean fromSecondary, String copyId, String[] recoverFromLocations, PreposttaskSpecificationDocument tasks) {
        return follow(profile.getName(), smo.clone(profile.getName(), byLabel ? backup : null, byLabel ? null : new OperationId(backup),
                newSid, host, label, comment, cloneSpecification.xmlText(), spaceReservation == null ? null : spaceReservation.name(),
                fromSecondary, copyId, recoverFromLocations, tasks == null ? null : tasks.xmlText()), starter);
    }

    /**
     * Takes a full backup of the profile for a clone, then clones it as createClone does, and waits
     * until both ended; both run the pre and post tasks.
     *
     * @param backupLabel the label of the backup, or empty for a generated one
     * @return how the backup ended when it failed, else how the clone ended
     */
    public SnapManagerResult createCloneFromProfile(OperationStarter starter, Profile profile, String backupLabel, String newSid,
            String host, String label, String comment, CloneSpecificationDocument cloneSpecification, SpaceReservation spaceReservation,
            boolean fromSecondary, String copyId, String[] recoverFromLocations, PreposttaskSpecificationDocument tasks) {
        SnapManagerResult started = smo.backup(profile.getName(), null, new FullBackupInfo(), null, false, null, backupLabel, null, null,
                false, false, false, null, null, false, false, tasks == null ? null : tasks.xmlText(), false, true);
        SnapManagerResult backedUp = follow(profile.getName(), started, starter);
        if (!backedUp.isSuccess()) {
            return backedUp;
        }
        return createClone(starter, profile, started.getOperationId().getRawId(), false, newSid, host, label, comment, cloneSpecification,
                spaceReservation, fromSecondary, copyId, recoverFromLocations, tasks);
    }

    /**
     * Backs up the profile's database and waits until the backup and the operations chained to it
     * ended.
     *
     * @param full the mode of a full backup, or null
     * @param data the mode and the data files of a data backup, or null
     * @param protect whether the backup is protected on secondary storage
     * @param protectNow whether it is protected at once
     * @param noProtect whether it is not protected
     * @param prune the archive logs pruned after the backup, or null
     * @param tasks the pre and post tasks, or null
     * @param hotBackup whether an online backup puts the database in backup mode
     * @return how the backup ended
     */
    public SnapManagerResult createBackup(OperationStarter starter, Profile profile, FullBackupInfo full, DataBackupInfo data,
            boolean archivelogsBackup, String label, String comment, RetentionClass retention, boolean protect, boolean protectNow,
            boolean noProtect, String[] includeDestinations, String[] excludeDestinations, boolean verify, ArchivelogPruneInfo prune,
            boolean force, PreposttaskSpecificationDocument tasks, boolean hotBackup) {
        BackupModeAndRetentionTypeInfo info = full != null ? full : data;
        DatabaseOperationMode mode = info.isOnline() ? DatabaseOperationMode.ONLINE : info.isOffline() ? DatabaseOperationMode.OFFLINE
                : DatabaseOperationMode.AUTO;
        return follow(profile.getName(), smo.backup(profile.getName(), mode.name(), full, data, archivelogsBackup, prune, label, comment,
                retention == null ? null : retention.name(), protect, protectNow, noProtect, includeDestinations, excludeDestinations,
                verify, force, tasks == null ? null : tasks.xmlText(), !hotBackup, false), starter);
    }
}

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

import com.soltevo.dlm.api.soap.HistoryInfo;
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
import com.soltevo.dlm.server.SMOServer;
import com.soltevo.dlm.server.soap.SessionHandler;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;
import com.soltevo.dlm.ui.gui.profile.ProfileUpdateSettings;
import com.soltevo.dlm.ui.gui.wizards.common.OperationStarter;
import com.soltevo.dlm.utilities.ConfigManager;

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
}

package com.soltevo.dlm.server;

import java.util.Collections;

import javax.xml.ws.Endpoint;
import javax.xml.ws.handler.Handler;

import com.soltevo.common.logging.NALogger;
import com.soltevo.common.remote.RemoteObjectFactoryFactory;
import com.soltevo.common.remote.jvm.JvmLauncherFactory;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.process.operation.RepositoryInfoPersistence;
import com.soltevo.dlm.server.scheduler.SMOScheduler;
import com.soltevo.dlm.server.soap.SMOImpl;
import com.soltevo.dlm.server.soap.SessionHandler;
import com.soltevo.dlm.server.soap.SnapManagerImpl;
import com.soltevo.dlm.server.split.CloneSplitController;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The server: publishes the SMO service on this host at the port of smo.server.port, restarts the
 * stored schedules and serves until the service is shut down.
 */
public final class SMOServer {

    private static final NALogger logger = NALogger.getLogger(SMOServer.class);

    private final SMOImpl smo;
    private final Endpoint endpoint;
    private final RemoteObjectFactoryFactory factories;

    private SMOServer(SMOImpl smo, Endpoint endpoint, RemoteObjectFactoryFactory factories) {
        this.smo = smo;
        this.endpoint = endpoint;
        this.factories = factories;
    }

    public static String getEndPointUrlString(String serviceName, String host, int port) {
        return "http://" + host + ":" + port + "/" + serviceName;
    }

    /**
     * Builds the service and publishes it.
     *
     * @param host the host name or address the service is published at
     */
    @SuppressWarnings("rawtypes")
    public static SMOServer start(String host, int port) {
        OperationManager operationManager = new OperationManager();
        SMOScheduler scheduler = new SMOScheduler();
        RemoteObjectFactoryFactory factories = new RemoteObjectFactoryFactory(SnapManagerImpl.OPERATION_FACTORY_CLASS);
        SMOImpl smo = new SMOImpl(operationManager, factories, new JvmLauncherFactory(), scheduler, new CloneSplitController());
        scheduler.setSMO(smo);
        Endpoint endpoint = Endpoint.create(smo);
        endpoint.getBinding().setHandlerChain(Collections.<Handler>singletonList(new SessionHandler()));
        String url = getEndPointUrlString("SMO", host, port);
        endpoint.publish(url);
        logger.info(MsgKey.SERVER_STARTED, url);
        for (RepositoryConnectionInfo repository : RepositoryInfoPersistence.getInstance().getRepositories(false)) {
            try {
                scheduler.restartSchedulesForRepository(repository);
            } catch (RuntimeException e) {
                logger.warn(MsgKey.SERVER_SCHEDULES_NOT_RESTARTED, repository.getServiceName(), e.getMessage());
            }
        }
        return new SMOServer(smo, endpoint, factories);
    }

    public SMOImpl getSMO() {
        return smo;
    }

    /**
     * Stops serving, and destroys the users' operation factories.
     */
    public void stop() {
        endpoint.stop();
        factories.getRemoteObjectFactories().values().forEach(factory -> ((RemoteOperationFactoryImpl) factory).destroyAfterDelay());
    }

    /**
     * Arguments: optionally the host name or address to publish at, by default all of this host's.
     */
    public static void main(String[] args) {
        start(args.length > 0 ? args[0] : "0.0.0.0",
                ConfigManager.getConfigManager().getConfigAsInt(ConfigManager.ConfigEnum.SMO_SERVER_PORT));
    }
}

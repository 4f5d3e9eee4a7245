package com.soltevo.dlm.server.soap;

import java.rmi.RemoteException;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.remote.RemoteObjectFactoryFactory;
import com.soltevo.common.remote.jvm.JvmLauncherFactory;
import com.soltevo.dlm.api.soap.common.EffectiveUser;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.api.soap.common.UserCredentials;
import com.soltevo.dlm.server.CallContext;
import com.soltevo.dlm.server.OperationManager;
import com.soltevo.dlm.server.RemoteOperationFactory;
import com.soltevo.dlm.server.ServerInternalOperationFactory;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The base of the service: the operation manager, the session of the calling client (one service
 * object serves every call, so snapManagerSession stands for the client of the current call), the
 * factories of the client users' operations and the server's own operations.
 */
public class SnapManagerImpl {

    /**
     * The class of the operation factory each client user gets.
     */
    public static final String OPERATION_FACTORY_CLASS = "com.soltevo.dlm.server.RemoteOperationFactoryImpl";

    private static final NALogger logger = NALogger.getLogger(SnapManagerImpl.class);

    protected OperationManager operationManager;
    protected SnapManagerSession snapManagerSession = new CallerSession();
    protected ServerInternalOperationFactory serverInternalOperationFactory;
    private final RemoteObjectFactoryFactory remoteObjectFactoryFactory;

    public SnapManagerImpl() {
        this(new OperationManager(), new RemoteObjectFactoryFactory(OPERATION_FACTORY_CLASS), new JvmLauncherFactory());
    }

    public SnapManagerImpl(OperationManager operationManager, RemoteObjectFactoryFactory remoteObjectFactoryFactory,
            JvmLauncherFactory jvmLauncherFactory) {
        this.operationManager = operationManager;
        this.remoteObjectFactoryFactory = remoteObjectFactoryFactory;
        this.serverInternalOperationFactory = new ServerInternalOperationFactory(snapManagerSession, jvmLauncherFactory);
    }

    /**
     * @return the operation factory of the calling client's host user, once the user signed in
     * @throws RemoteException when the host login is missing or wrong, or the factory cannot be made
     */
    protected RemoteOperationFactory createRemoteOperationFactory() throws RemoteException {
        String user = ServerInternalOperationFactory.authenticate(snapManagerSession.getHostLogin());
        return (RemoteOperationFactory) remoteObjectFactoryFactory.getRemoteObjectFactory(user, new EffectiveUser(user));
    }

    /**
     * Marks the start of a service call that runs no operation of its own.
     */
    protected void operationStarting() {
        logger.info(MsgKey.API_SOAP_BEGIN_METHOD, Thread.currentThread().getStackTrace()[2].getMethodName(), "");
    }

    /**
     * Marks its end, with its result.
     */
    protected void operationEnding(SnapManagerResult result) {
        logger.info(MsgKey.API_SOAP_END_METHOD, Thread.currentThread().getStackTrace()[2].getMethodName(), result.getErrorCode());
    }

    /**
     * The session of the client of the current call.
     */
    private static final class CallerSession extends SnapManagerSession {

        @Override
        public UserCredentials getUserCredentials() {
            SnapManagerSession session = CallContext.getSession();
            return session == null ? null : session.getUserCredentials();
        }

        @Override
        public LoginCredentials getHostLogin() {
            SnapManagerSession session = CallContext.getSession();
            return session == null ? null : session.getHostLogin();
        }
    }
}

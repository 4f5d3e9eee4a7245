/*
 * Builds the server's own Operable objects; most defer all their work to finish through the
 * private operable helper, whose start and end do nothing. A factory is bound to one caller's
 * session at construction: the list and status operations use its credentials, and the JVM launch
 * uses its host login. The status operation first asks the in-memory OperationManager, then falls
 * back to the operation cycle stored in the profile's repository. The static authenticate method
 * checks a host login against the operating system unless the call is a server run.
 */
package com.soltevo.dlm.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.remote.jvm.JvmLauncherFactory;
import com.soltevo.dlm.api.soap.PluginContentResult;
import com.soltevo.dlm.api.soap.PluginListResult;
import com.soltevo.dlm.api.soap.ProtectionPolicyInfo;
import com.soltevo.dlm.api.soap.ProtectionPolicyListResult;
import com.soltevo.dlm.api.soap.common.JvmLaunchRequest;
import com.soltevo.dlm.api.soap.common.JvmLaunchResult;
import com.soltevo.dlm.api.soap.common.LoginCredentials;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.OperationStatusResult;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.auth.CredentialManager;
import com.soltevo.dlm.plugin.common.PluginInterface;
import com.soltevo.dlm.process.operation.ProfileListOperation;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.dlm.utilities.GlobalContext;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.platform.OracleEnvironment;

/**
 * The server's own operations, which run without a client user's operation factory.
 */
public class ServerInternalOperationFactory {

    /**
     * Captured once, so every operation from this factory acts for the same caller.
     */
    private final SnapManagerSession callerSession;
    /**
     * Used only by the JVM launch operation.
     */
    private final JvmLauncherFactory jvmLauncherFactory;

    /**
     * @param callerSession the session of the client of the current call
     */
    public ServerInternalOperationFactory(SnapManagerSession callerSession, JvmLauncherFactory jvmLauncherFactory) {
        this.callerSession = callerSession;
        this.jvmLauncherFactory = jvmLauncherFactory;
    }

    /**
     * Returns the concrete ProfileListOperation as it is, not wrapped by operable, so it keeps its
     * own start, finish and end.
     */
    public ProfileListOperation createProfileListOperation(int maxElementsToReturn) {
        return new ProfileListOperation(callerSession, maxElementsToReturn);
    }

    /**
     * @return the protection policies of the protection manager
     */
    public Operable<ProtectionPolicyListResult> createProtectionPolicyListOperation() {
        // The policy query runs on each call to finish, not at creation; the list starts empty, so
        // a manager with no policies gives an empty list.
        return operable(() -> {
            ProtectionPolicyListResult result = new ProtectionPolicyListResult();
            result.setProtectionPolicyList(new ArrayList<ProtectionPolicyInfo>());
            for (String name : new ProfileDatasetUtils().getProtectionPolicies()) {
                ProtectionPolicyInfo policy = new ProtectionPolicyInfo();
                policy.setName(name);
                result.getProtectionPolicyList().add(policy);
            }
            return result;
        });
    }

    /**
     * @return the plug-in scripts of an operation and sub-operation
     */
    public Operable<PluginListResult> createPluginListOperation(String operation, String subOperation) {
        // The operation and sub-operation names go straight to PluginInterface.listPlugins,
        // unchecked.
        return operable(() -> {
            PluginListResult result = new PluginListResult();
            result.setPlugins(PluginInterface.listPlugins(operation, subOperation));
            return result;
        });
    }

    /**
     * @param filePath a script's path in the plug-in directory
     */
    public Operable<PluginContentResult> createPluginContentOperation(String filePath) {
        return operable(() -> {
            File root = PluginInterface.getPluginDirectory();
            // filePath is resolved under the plug-in directory before any check is made.
            File script = new File(root, filePath);
            // normalize removes ".." segments before the element-wise startsWith test. For
            // example, "../x" turns root/../x into a sibling of root, which fails the test. A
            // directory or missing file fails isFile; both cases give the same not-found error.
            if (!script.toPath().normalize().startsWith(root.toPath().normalize()) || !script.isFile()) {
                throw new SmoException(MessageBundle.localizeMessage(MsgKey.SERVER_PLUGIN_NOT_FOUND, filePath));
            }
            PluginContentResult result = new PluginContentResult();
            try {
                // Reads the whole file into memory and decodes it as UTF-8; malformed bytes become
                // replacement characters rather than an error.
                result.setContent(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // The cause is kept so the I/O failure stays visible behind the SmoException.
                throw new SmoException(e.getMessage(), e);
            }
            return result;
        });
    }

    /**
     * Launches a JVM as the caller's host user with the environment of an Oracle instance of this
     * host.
     */
    public Operable<JvmLaunchResult> createLaunchOracleJvmOperation(JvmLaunchRequest jvmLaunchRequest, String sid, String databaseName)
            throws RemoteException {
        // Authentication runs now, while the operation is created, so a bad host login throws from
        // this method before any operation exists.
        String user = authenticate(callerSession.getHostLogin());
        return operable(() -> {
            OracleEnvironment environment = new OracleEnvironment(sid);
            // Checks that the instance exists before building its environment variables or
            // launching anything.
            if (!OracleDatabaseInstance.exists(environment)) {
                throw new SmoException(MessageBundle.localizeMessage(MsgKey.SERVER_NO_ORACLE_INSTANCE, sid));
            }
            // A LinkedHashMap keeps the variables in insertion order, ORACLE_HOME then ORACLE_SID
            // then ORACLE_DATABASE, when they are handed to the launcher.
            Map<String, String> variables = new LinkedHashMap<String, String>();
            variables.put("ORACLE_HOME", environment.getOracleHome().getPath());
            variables.put("ORACLE_SID", sid);
            variables.put("ORACLE_DATABASE", databaseName);
            JvmLaunchResult result = new JvmLaunchResult();
            // The JVM is launched as the user name that authenticate returned, not as the server's
            // own user.
            result.setJvmId(jvmLauncherFactory.launch(user, variables));
            return result;
        });
    }

    /**
     * @return the user name of a host login that signs in
     * @throws RemoteException when the host login is missing or wrong
     */
    public static String authenticate(LoginCredentials login) throws RemoteException {
        // A null login fails even on a server run; otherwise a server run skips the password
        // check. For example, a login with the wrong password passes when
        // CallContext.isServerRun() is true and fails when it is false.
        if (login == null || (!CallContext.isServerRun()
                && !GlobalContext.getOperatingSystem().authenticate(login.getUserName(), login.getPassword()))) {
            throw new RemoteException(MessageBundle.localizeMessage(MsgKey.AUTH_HOST_LOGIN_FAILED, login == null ? null : login.getUserName()));
        }
        // Reached only with a non-null login, so the user name read here is the one that was
        // checked.
        return login.getUserName();
    }

    /**
     * @return the status of an operation: RUNNING, SUCCESS or FAILED, with its result once it
     *         ended; for an operation this server does not know, the status its cycle records in
     *         the profile's repository
     */
    public Operable<OperationStatusResult> createStatusOperation(String profileName, OperationId operationId,
            OperationManager operationManager) {
        // Credentials are taken from the caller's session at creation; the repository lookup
        // happens only at finish.
        CredentialManager credentials = new CredentialManager(callerSession.getUserCredentials());
        return operable(() -> {
            // A null status means the in-memory manager does not know the id; only then is the
            // repository opened.
            String status = operationManager.getStatus(operationId);
            if (status == null) {
                Repository repository = new Repository(credentials.repositoryDescriptorFromProfile(profileName));
                try {
                    // Looks the cycle up by the raw id. The finally block closes the repository
                    // even when get throws.
                    OperationCycle cycle = repository.getSession().get(OperationCycle.class, operationId.getRawId());
                    // A missing cycle and a cycle without a status both leave status null, which
                    // leads to the not-found error below.
                    status = cycle == null || cycle.getStatus() == null ? null : cycle.getStatus().name();
                } finally {
                    repository.close();
                }
            }
            if (status == null) {
                throw new SmoException(MessageBundle.localizeMessage(MsgKey.SERVER_OPERATION_NOT_FOUND, operationId));
            }
            // The result object is always taken from the manager, even when the status came from
            // the repository.
            return new OperationStatusResult(0, null, new ArrayList<String>(), operationId, status, operationManager.getResult(operationId));
        });
    }

    /**
     * @return an operation that does the work when it finishes
     */
    private static <T extends SnapManagerResult> Operable<T> operable(Supplier<T> work) {
        // Generated once per operable, so getOperationId before finish matches the id that is
        // stamped on the result.
        OperationId id = new OperationId(UUID.randomUUID().toString());
        return new Operable<T>() {
            @Override
            public void start() {
            }

            @Override
            public T finish() {
                // The work runs again on every call to finish, so calling finish twice repeats the
                // query or launch.
                T result = work.get();
                // An id the work has already set is kept; only a missing one is replaced by this
                // operable's id.
                if (result.getOperationId() == null) {
                    result.setOperationId(id);
                }
                return result;
            }

            @Override
            public void end() {
            }

            @Override
            public OperationId getOperationId() {
                return id;
            }

            // The super-parent id is ignored, since these operations record no parent chain.
            @Override
            public void setSuperParentOperationId(OperationId superParent) {
            }

            @Override
            public boolean isKeptBetweenCalls() {
                // Always false, whereas RemoteOperationImpl returns true for a ListOperation, so
                // these operables are never kept between calls.
                return false;
            }
        };
    }
}

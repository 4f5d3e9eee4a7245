package com.soltevo.dlm.process.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.util.Utils;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.auth.CredentialManager;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.common.RepositoryFactory;
import com.soltevo.dlm.repository.common.RepositoryManager;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.services.common.SessionManager;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.database.OracleDatabaseFactory;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * An operation on a profile, run in two steps: start (open the profile's repository when the
 * operation wants it, validate, check that it may run on this host, begin) and finish (do the
 * work, then close what it opened). The operations are built with new and autowired before they
 * start. Their log messages of level INFO and above go to their result and to
 * operations/<id>.log in the server's log directory.
 *
 * @param <T> the result
 */
public abstract class Operation<T> {

    private final SnapManagerSession snapManagerSession;
    private final String profileName;
    private OperationId operationId = new OperationId(UUID.randomUUID().toString());
    private OperationId superParentOperationId;
    private Date startDate;
    private Repository repository;
    private Profile profile;
    private SessionManager sessionManager;
    private final List<String> logMessages = new ArrayList<String>();

    @Autowired
    private OracleDatabaseFactory oracleDatabaseFactory;

    @Autowired
    private SnapFileService snapFileService;

    /**
     * @param snapManagerSession the caller's session, copied as it is now
     * @param profileName the profile operated on, or null for none
     */
    protected Operation(SnapManagerSession snapManagerSession, String profileName) {
        this.snapManagerSession = snapManagerSession == null ? null
                : new SnapManagerSession(snapManagerSession.getUserCredentials(), snapManagerSession.getHostLogin());
        this.profileName = profileName;
    }

    public abstract String getName();

    public abstract void validate();

    protected abstract T doExecute();

    /**
     * @return whether the operation works in its profile's repository
     */
    protected boolean wantsRepository() {
        return profileName != null;
    }

    /**
     * @return the repository the operation works in: by default its profile's, found among the
     *         caller's repositories
     */
    protected RepositoryDescriptor locateRepository() {
        return new CredentialManager(snapManagerSession.getUserCredentials()).repositoryDescriptorFromProfile(profileName);
    }

    /**
     * @return the name under which the profile's operation history keeps the operation (a value of
     *         the history.enable settings), or null when it is not kept
     */
    protected String getHistoryOperationName() {
        return null;
    }

    /**
     * Refuses to run on this host; by default every host may run the operation.
     */
    public void assertRunnableOnLocalhost() throws RemoteException {
    }

    /**
     * The last step of start, after the checks: an operation with a cycle records it here.
     */
    protected void begin() {
    }

    /**
     * @param result the result of the work, or null when it failed
     */
    protected void ended(T result) {
    }

    /**
     * Opens the repository when wanted, validates, checks the host and begins.
     */
    public void start() throws RemoteException {
        OperationLog.capture(logMessages);
        try {
            startDate = new Date();
            if (wantsRepository()) {
                repository = Repository.open(locateRepository());
            }
            validate();
            assertRunnableOnLocalhost();
            begin();
        } catch (RemoteException | RuntimeException e) {
            close();
            throw e;
        } finally {
            OperationLog.capture(null);
        }
    }

    /**
     * Does the work of a started operation, records its end and closes what it opened.
     */
    public T finish() {
        OperationLog.capture(logMessages);
        T result = null;
        try {
            if (repository != null) {
                repository.makeCurrent();
            }
            result = doExecute();
            if (result instanceof SnapManagerResult) {
                SnapManagerResult snapManagerResult = (SnapManagerResult) result;
                List<String> messages = snapManagerResult.getLogMessages() == null ? new ArrayList<String>()
                        : new ArrayList<String>(snapManagerResult.getLogMessages());
                messages.addAll(logMessages);
                snapManagerResult.setLogMessages(messages);
            }
            return result;
        } finally {
            try {
                ended(result);
            } finally {
                close();
                OperationLog.capture(null);
            }
        }
    }

    /**
     * Ends an operation that is kept between calls, such as a list; nothing by default.
     */
    public void end() {
    }

    private void close() {
        if (sessionManager != null) {
            sessionManager.close();
            sessionManager = null;
        }
        if (repository != null) {
            repository.close();
            repository = null;
        }
        profile = null;
        writeLog();
    }

    private void writeLog() {
        if (logMessages.isEmpty()) {
            return;
        }
        File log = getLogFile(operationId.getRawId());
        try {
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), logMessages, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            OperationLog.LOGGER.warning("Cannot write " + log + ": " + e);
        }
        logMessages.clear();
    }

    /**
     * @return the file in the server's log directory that keeps the log of the operation of that
     *         id
     */
    public static File getLogFile(String operationId) {
        return new File(ConfigManager.getConfigManager().getConfigAsFile(ConfigManager.ConfigEnum.SERVER_LOG_DIR), "operations/"
                + operationId + ".log");
    }

    /**
     * @return the messages the operation logged so far
     */
    protected List<String> getLogMessages() {
        return logMessages;
    }

    public SnapManagerSession getSnapManagerSession() {
        return snapManagerSession;
    }

    public String getProfileName() {
        return profileName;
    }

    public OperationId getOperationId() {
        return operationId;
    }

    protected void setOperationId(OperationId operationId) {
        this.operationId = operationId;
    }

    /**
     * @return the id of the first operation of the chain this operation runs in, or its own id
     */
    public OperationId getSuperParentOperationId() {
        return superParentOperationId == null ? operationId : superParentOperationId;
    }

    public void setSuperParentOperationId(OperationId superParentOperationId) {
        this.superParentOperationId = superParentOperationId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Repository getRepository() {
        return repository;
    }

    public RepositoryManager getRepositoryManager() {
        return repository.getRepositoryManager();
    }

    public RepositoryFactory getRepositoryFactory() {
        return new RepositoryFactory(repository);
    }

    /**
     * @throws OperationException when the repository holds no such profile
     */
    public Profile getProfile() {
        if (profile == null) {
            profile = getRepositoryManager().queryProfile(profileName);
            if (profile == null) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_PROFILE_NOT_FOUND, profileName));
            }
        }
        return profile;
    }

    public SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(oracleDatabaseFactory, snapFileService);
        }
        return sessionManager;
    }

    /**
     * Finds a cycle of the profile by id or label; with a scope, a backup must hold it (DATA:
     * any backup of data files).
     */
    public <S extends OperationCycle> S lookupRequiredOperationCycle(Class<S> type, OperationId id, String label, Profile profile,
            DatabaseOperationScope scope) {
        S cycle = getRepositoryManager().lookupRequiredOperationCycle(type, id, label, profile);
        if (scope != null && cycle instanceof BackupOperationCycle) {
            DatabaseOperationScope held = ((BackupOperationCycle) cycle).getScope();
            if (scope == DatabaseOperationScope.DATA ? held == DatabaseOperationScope.LOGS : held != scope) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_BACKUP_NOT_OF_SCOPE, cycle.getLabel(),
                        cycle.getId(), scope));
            }
        }
        return cycle;
    }

    /**
     * Finds a cycle of this operation's profile by id or label.
     */
    public <S extends OperationCycle> S lookupRequiredOperationCycle(Class<S> type, OperationId id, String label) {
        return getRepositoryManager().lookupRequiredOperationCycle(type, id, label, getProfile());
    }

    /**
     * @throws OperationException for a backup that did not succeed
     */
    public void validateRequiredOperationCycle(BackupOperationCycle backup) {
        if (backup.getStatus() == null || !backup.getStatus().isSuccess()) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_BACKUP_NOT_USABLE, backup.getLabel(),
                    backup.getId(), backup.getStatus()));
        }
    }

    /**
     * @throws OperationException when the profile's target database is on another host
     */
    public void assertTargetDbIsOnLocalhost() {
        assertLocalhost(getProfile().lookupTargetDatabaseCredential().getHostName());
    }

    /**
     * @throws OperationException when the operation of that id or label ran on another host
     */
    public void assertOperationWasRunUponLocalhost(OperationId id, String label) {
        assertLocalhost(lookupRequiredOperationCycle(OperationCycle.class, id, label).getHostRunUpon());
    }

    private static void assertLocalhost(String host) {
        if (!Utils.isLocalhost(host)) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_OPERATION_NOT_RUNNABLE_ON_HOST_EXPECTED_HOST,
                    Utils.getLocalHostName(), host));
        }
    }
}

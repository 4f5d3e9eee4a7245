package com.soltevo.dlm.services.common;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.util.Utils;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.database.OracleDatabaseFactory;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Opens, hands out and closes the sessions of one operation on a profile's target database and
 * host.
 */
public class SessionManager implements AutoCloseable {

    private final OracleDatabaseFactory oracleDatabaseFactory;
    private final SnapFileService snapFileService;
    private DatabaseSession databaseSession;
    private HostSession hostSession;

    public SessionManager(OracleDatabaseFactory oracleDatabaseFactory, SnapFileService snapFileService) {
        this.oracleDatabaseFactory = oracleDatabaseFactory;
        this.snapFileService = snapFileService;
    }

    /**
     * @return a new session on the profile's target database, which becomes this manager's
     */
    public DatabaseSession openDatabaseSession(Profile profile) {
        if (databaseSession != null) {
            databaseSession.close();
        }
        databaseSession = new DatabaseSession(profile.lookupTargetDatabaseCredential(), oracleDatabaseFactory);
        return databaseSession;
    }

    /**
     * @return the database session opened last, or null
     */
    public DatabaseSession getDatabaseSession() {
        return databaseSession;
    }

    /**
     * @return a session on the storage of the profile's host, which must be this host
     * @throws OperationException when the profile's database is on another host
     */
    public HostSession openHostSession(Profile profile) {
        TargetDatabaseCredential credential = profile.lookupTargetDatabaseCredential();
        if (!Utils.isLocalhost(credential.getHostName())) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_OPERATION_NOT_RUNNABLE_ON_HOST_EXPECTED_HOST,
                    Utils.getLocalHostName(), credential.getHostName()));
        }
        hostSession = new HostSession(credential.getHostName(), snapFileService);
        return hostSession;
    }

    /**
     * @return the host session opened last, or null
     */
    public HostSession getHostSession() {
        return hostSession;
    }

    @Override
    public void close() {
        if (databaseSession != null) {
            databaseSession.close();
        }
    }
}

package com.soltevo.dlm.services.vdi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ArchivelogDestination;
import com.soltevo.dlm.process.operation.OperationException;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.common.OracleState;
import com.soltevo.oracle.database.DatabaseStateTarget;
import com.soltevo.oracle.database.OracleDatabase;
import com.soltevo.oracle.database.OracleDatabaseFactory;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.database.recovery.RecoveryTarget;
import com.soltevo.oracle.database.recovery.RedoLogRequest;
import com.soltevo.oracle.platform.OracleEnvironment;
import com.soltevo.snapfile.api.ConnectionInfo;

/**
 * The target database of a profile, reached through its credential: its state, its archive log
 * destinations and its recovery. Other databases the session works on (a clone) are named by
 * their containers, whose name is the SID of their instance on this host.
 */
public class DatabaseSession implements AutoCloseable {

    private final TargetDatabaseCredential credential;
    private final OracleDatabaseFactory oracleDatabaseFactory;
    private OracleDatabase targetOracleDatabase;
    private OracleState requiredState = OracleState.MOUNTED;
    private DatabaseInstanceContainer existingDatabaseContainer;
    private final Map<String, OracleDatabaseInstance> otherInstances = new HashMap<String, OracleDatabaseInstance>();

    public DatabaseSession(TargetDatabaseCredential credential, OracleDatabaseFactory oracleDatabaseFactory) {
        this.credential = credential;
        this.oracleDatabaseFactory = oracleDatabaseFactory;
    }

    /**
     * Logs in to the target database.
     *
     * @param mustBeOpen whether the operation needs the database open, rather than mounted
     */
    public void initializeTargetDatabase(boolean mustBeOpen) {
        if (targetOracleDatabase == null) {
            targetOracleDatabase = oracleDatabaseFactory.getDatabase(new OracleEnvironment(credential.getSid()),
                    credential.isOsAuthenticationMode() ? null : credential.getUsername(), credential.getPlaintextPassword());
        }
        requiredState = mustBeOpen ? OracleState.OPEN : OracleState.MOUNTED;
    }

    /**
     * Brings the database up to the state the operation needs, which only a forced operation may
     * do.
     *
     * @throws OperationException when the database is below that state and the operation is not
     *         forced
     */
    public void transitionDatabaseIfNeededAndForced(boolean isForced) {
        OracleState state = getTargetOracleDatabase().getLocalInstance().getState();
        if (state.compareTo(requiredState) < 0) {
            if (!isForced) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_DATABASE_STATE_NOT_FORCED,
                        credential.getSid(), state, requiredState));
            }
            targetOracleDatabase.transitionLocalInstanceState(requiredState, DatabaseStateTarget.AT_OR_ABOVE);
        }
    }

    public OracleDatabase getTargetOracleDatabase() {
        if (targetOracleDatabase == null) {
            initializeTargetDatabase(false);
        }
        return targetOracleDatabase;
    }

    /**
     * @return the destinations log_archive_dest_n names: a LOCATION is a local destination of the
     *         primary database, a SERVICE feeds a standby database
     */
    public List<ArchivelogDestination> getArchivelogDestinations() {
        List<ArchivelogDestination> destinations = new ArrayList<ArchivelogDestination>();
        for (String value : getTargetOracleDatabase().getLocalInstance().getJDBCTemplate().query(
                "SELECT VALUE FROM V$PARAMETER WHERE NAME LIKE 'log_archive_dest_%' AND VALUE IS NOT NULL ORDER BY NAME",
                row -> row.getString("VALUE"))) {
            int separator = value.indexOf('=');
            if (separator > 0) {
                ArchivelogDestination destination = new ArchivelogDestination();
                destination.setTarget(value.substring(0, separator).trim().equalsIgnoreCase("SERVICE") ? ArchivelogDestination.Target.STANDBY
                        : ArchivelogDestination.Target.PRIMARY);
                destination.setDestination(value.substring(separator + 1).trim());
                destinations.add(destination);
            }
        }
        return destinations;
    }

    /**
     * @return the database's db_recovery_file_dest, or null
     */
    public String queryDBRecoveryFileDest() {
        return getTargetOracleDatabase().getLocalInstance().getJDBCTemplate().queryForOne(
                "SELECT VALUE FROM V$PARAMETER WHERE NAME = 'db_recovery_file_dest'", row -> row.getString("VALUE"));
    }

    /**
     * @return the change the restored files of the database must be recovered to at least to be
     *         consistent: the newest change any of them holds
     */
    public Long queryMPITRSCN(DatabaseInstanceContainer database) {
        return instanceOf(database).getNewestChangeInDataFiles();
    }

    /**
     * Runs one batch of recovery of the database with the archived logs of the connected backups
     * and, unless only those may be used, the database's own logs.
     *
     * @return the redo log needed next, or null when the recovery point was reached
     */
    public RedoLogRequest executeDatabaseRecoveryWithBackup(DatabaseInstanceContainer database,
            Map<DatabaseInstanceContainer, ConnectionInfo> connectedBackups, RecoveryTarget recoveryTarget, boolean lastBatch,
            boolean tryOnlyFromBackup) {
        List<File> backupLogDirectories = new ArrayList<File>();
        for (ConnectionInfo connection : connectedBackups.values()) {
            backupLogDirectories.addAll(connection.getMountPoints().values());
        }
        return instanceOf(database).recover(recoveryTarget, backupLogDirectories, tryOnlyFromBackup);
    }

    /**
     * Makes the database the session's existing one, which the session will not destroy.
     */
    public void useExistingDatabaseContainer(DatabaseInstanceContainer database) {
        this.existingDatabaseContainer = database;
    }

    /**
     * Shuts down and removes the instance of a database made by the server, such as a clone.
     */
    public void destroyInstance(DatabaseInstanceContainer database) {
        if (database.getName().equalsIgnoreCase(credential.getSid())
                || (existingDatabaseContainer != null && database.getName().equalsIgnoreCase(existingDatabaseContainer.getName()))) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_CANNOT_DESTROY_EXISTING_DATABASE,
                    database.getName()));
        }
        if (OracleDatabaseInstance.exists(new OracleEnvironment(database.getName()))) {
            instanceOf(database).destroy();
            otherInstances.remove(database.getName().toUpperCase());
        }
    }

    @Override
    public void close() {
        if (targetOracleDatabase != null) {
            targetOracleDatabase.close();
        }
        otherInstances.values().forEach(OracleDatabaseInstance::close);
    }

    private OracleDatabaseInstance instanceOf(DatabaseInstanceContainer database) {
        if (database.getName().equalsIgnoreCase(credential.getSid())) {
            return getTargetOracleDatabase().getLocalInstance();
        }
        return otherInstances.computeIfAbsent(database.getName().toUpperCase(),
                sid -> new OracleDatabaseInstance(new OracleEnvironment(database.getName())));
    }
}

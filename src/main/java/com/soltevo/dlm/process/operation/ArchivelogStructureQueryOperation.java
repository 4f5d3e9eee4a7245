/*
 * Reports the archivelog layout of a profile's target database without creating an operation
 * cycle. doExecute opens a database session and initializes the target, moving it to another state
 * only when forced. It then reads the archive log mode from V$DATABASE and the instance status
 * from V$INSTANCE through the local instance's JDBC template. These values go into the result
 * together with the session's archivelog destinations.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ArchivelogStructureQueryResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileVersion;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.database.OracleDatabaseFactory;
import com.soltevo.oracle.database.OracleDatabaseInstance;
import com.soltevo.oracle.jdbc.RowMapper;
import com.soltevo.oracle.jdbc.SoftResultSet;

import java.rmi.RemoteException;

import org.springframework.beans.factory.annotation.Autowired;

public class ArchivelogStructureQueryOperation extends NonOpCycleOperation<ArchivelogStructureQueryResult> {
    private static final String ARCHIVE_LOG_MODE = "LOG_MODE";
    private static final String ARCHIVE_LOG_MODE_QUERY = "SELECT LOG_MODE FROM V$DATABASE";
    private static final String DATABASE_STATE = "STATUS";
    private static final String DATABASE_STATE_QUERY = "SELECT STATUS FROM V$INSTANCE";

    private boolean isForce;
    TargetDatabaseCredential targetDatabaseCredential;
    DatabaseSession databaseSession;

    @Autowired
    private OracleDatabaseFactory oracleDatabaseFactory;

    public ArchivelogStructureQueryOperation(SnapManagerSession snapManagerSession, String profileName, boolean isForce) {
	super(snapManagerSession, profileName);
	this.isForce = isForce;

    }

    @Override
    protected ArchivelogStructureQueryResult doExecute() {
	Profile profile = getProfile();
	ProfileVersion profileVersion = profile.getCurrentVersion();
	targetDatabaseCredential = profileVersion.getTargetDatabaseCredential();
	databaseSession = this.getSessionManager().openDatabaseSession(getProfile());
	databaseSession.initializeTargetDatabase(false);
	// Runs before the local instance is fetched and queried, so both V$ queries see whatever state
	// this step leaves.
	databaseSession.transitionDatabaseIfNeededAndForced(isForce);
	OracleDatabaseInstance localInstance = databaseSession.getTargetOracleDatabase().getLocalInstance();
	// The three leading arguments are fixed as 0, null and null; the operation id, destinations,
	// log mode and status follow.
	return new ArchivelogStructureQueryResult(0, null, null, getOperationId(), databaseSession.getArchivelogDestinations(),
			getArchivelogMode(localInstance), getDatabaseState(localInstance));
    }

    String getArchivelogMode(OracleDatabaseInstance oracleInstance) {
	return oracleInstance.getJDBCTemplate().queryForOne(ARCHIVE_LOG_MODE_QUERY, new RowMapper<String>() {
		    @Override
		    public String mapRow(SoftResultSet resultSet) {
			return resultSet.getString(ARCHIVE_LOG_MODE);
		    }
		});
    }

    String getDatabaseState(OracleDatabaseInstance oracleInstance) {
	// Reads the status of the local instance only, since the query runs on that instance's own
	// JDBC template.
	return oracleInstance.getJDBCTemplate().queryForOne(DATABASE_STATE_QUERY, new RowMapper<String>() {
	    @Override
	    public String mapRow(SoftResultSet resultSet) {
		return resultSet.getString(DATABASE_STATE);
	    }
	});
    }

    @Override
    protected boolean wantsRepository() {
	// Returning true gives this operation repository access even though it opens no operation
	// cycle.
	return true;
    }

    @Override
    public String getName() {
	return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_ARCHIVELOG_STRUCTURE_QUERY_OPERATION_NAME);
    }

    @Override
    public void validate() {
    }

    /**
     * Performs no check and never throws, so the query may run from any host.
     */
    public void assertRunnableOnLocalhost() throws RemoteException {
    }
}

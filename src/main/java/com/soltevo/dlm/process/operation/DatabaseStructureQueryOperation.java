/*
 * Opens a database session for the profile's target and prepares it. It then reports the target's
 * structure, built by ProfileMapper from that session, in a result carrying this operation's id.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.DatabaseStructureQueryResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Reports the layout of a profile's target database: tablespaces with their data files, control
 * files, online logs and archived logs.
 */
public class DatabaseStructureQueryOperation extends NonOpCycleOperation<DatabaseStructureQueryResult> {

    public DatabaseStructureQueryOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }

    /**
     * Only a profile name is taken, so nothing is checked here, and the base validate is not
     * called.
     */
    @Override
    public void validate() {
    }

    @Override
    protected DatabaseStructureQueryResult doExecute() {
        DatabaseSession session = getSessionManager().openDatabaseSession(getProfile());
        // Both preparation calls pass false and run before ProfileMapper reads the structure from
        // the session.
        session.initializeTargetDatabase(false);
        session.transitionDatabaseIfNeededAndForced(false);
        DatabaseStructureQueryResult result = new DatabaseStructureQueryResult();
        result.setOperationId(getOperationId());
        result.setDatabaseInfo(ProfileMapper.createDatabaseInfo(null, session));
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_DATABASE_STRUCTURE_QUERY_OPERATION_NAME);
    }
}

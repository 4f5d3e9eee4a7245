/*
 * Checks whether a profile's database is fit to operate on, after asserting that the database is
 * on this host. It opens and initializes a database session, opens a host session, and then
 * collects every problem it finds before failing. It reports a log mode other than ARCHIVELOG, and
 * any datafile, control file or online redo log for which SnapFileService finds no volume. All
 * problems go into one exception, joined by spaces. On success it logs how many files were checked
 * and returns a result with code zero.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.DatabaseInfo;
import com.soltevo.dlm.api.soap.FileInfo;
import com.soltevo.dlm.api.soap.TablespaceInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Checks that a profile can be operated on: its database is on this host and answers with the
 * profile's login, is mounted, runs in ARCHIVELOG mode, and has all its files on snapshot storage.
 */
public class CheckOperation extends NonOpCycleOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(CheckOperation.class);

    public CheckOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }

    @Override
    public void validate() {
    }

    @Override
    public void assertRunnableOnLocalhost() {
        assertTargetDbIsOnLocalhost();
    }

    @Override
    protected SnapManagerResult doExecute() {
        DatabaseSession session = getSessionManager().openDatabaseSession(getProfile());
        // The target database is initialized and its state handled through the session before any
        // query or mapping below reads from it.
        session.initializeTargetDatabase(false);
        session.transitionDatabaseIfNeededAndForced(false);
        getSessionManager().openHostSession(getProfile());
        List<String> problems = new ArrayList<String>();
        String logMode = session.getTargetOracleDatabase().getLocalInstance().getJDBCTemplate().queryForOne("SELECT LOG_MODE FROM V$DATABASE",
                row -> row.getString("LOG_MODE"));
        // With the constant first, a null log mode is reported as a problem instead of throwing.
        if (!"ARCHIVELOG".equals(logMode)) {
            problems.add(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CHECK_NOT_ARCHIVELOG, logMode));
        }
        // The null container makes the info come from the live session, not from a stored record.
        DatabaseInfo database = ProfileMapper.createDatabaseInfo(null, session);
        List<String> files = new ArrayList<String>();
        for (TablespaceInfo tablespace : database.getTablespaces()) {
            tablespace.getDatafiles().forEach(datafile -> files.add(datafile.getName()));
        }
        // List.of rejects null elements, so the control file and online redo log lists must both
        // be non-null here.
        for (List<FileInfo> kind : List.of(database.getControlFiles(), database.getOnlineRedoLogs())) {
            kind.forEach(file -> files.add(file.getName()));
        }
        for (String file : files) {
            // A file with no volume is treated as not on snapshot storage.
            if (SnapFileService.volumeOf(file) == null) {
                problems.add(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CHECK_NOT_ON_STORAGE, file));
            }
        }
        if (!problems.isEmpty()) {
            // The message logged as an error is also the message of the exception that is thrown.
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_CHECK_FAILED, getProfileName(), String.join(" ", problems)));
        }
        logger.info(MsgKey.PROCESS_OPERATION_CHECK_PASSED, getProfileName(), files.size());
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CHECK_OPERATION_NAME);
    }
}

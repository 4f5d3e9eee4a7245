/*
 * Checks a backup by connecting its database files from the backup's snapshot group, examining
 * each one and disconnecting again. doExecute finds the backup by label or id and passes it, with
 * a host session for the profile, to the static verify. verify collects the name of every missing
 * or unsound file before failing, so one error lists all of them. A data file must also start with
 * a CHECKPOINT header whose number is at least the backup's checkpoint.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.ConnectResult;
import com.soltevo.snapfile.api.ConnectionInfo;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;
import com.soltevo.snapfile.api.SpaceReservation;

/**
 * Verifies a backup: its files are connected read-only from its snapshots (from secondary storage
 * when it is freed) and each must be there and readable, a data file with a header no older than
 * the backup's checkpoint.
 */
public class VerifyOperation extends ManageOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(VerifyOperation.class);

    public VerifyOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, OperationId backupId,
            boolean isForced) {
        super(snapManagerSession, profileName, backupLabel, backupId, isForced);
    }

    @Override
    public void validate() {
        // The base checks run before the check that a label or an id was given.
        super.validate();
        validateLabelOrId();
    }

    @Override
    public void assertRunnableOnLocalhost() {
        assertTargetDbIsOnLocalhost();
    }

    @Override
    protected SnapManagerResult doExecute() {
        BackupOperationCycle backup = lookupBackupOperationCycle();
        validateRequiredOperationCycle(backup);
        verify(getSessionManager().openHostSession(getProfile()), backup);
        return constructGoodResult();
    }

    /**
     * @throws OperationException naming the files that are missing or damaged
     */
    static void verify(HostSession hostSession, BackupOperationCycle backup) {
        DatabaseInstanceContainer database = backup.getDatabaseInstanceContainer();
        Set<FileContainer> files = database.filesSet();
        // The backup's free flag goes to the connect, so which storage the files come from depends
        // on it.
        ConnectResult connected = hostSession.performConnect(backup.getSnapPointGroup().getTypedArtifact(), files, null, SpaceReservation.NO,
                backup.getIsFree(), null, false);
        List<String> problems = new ArrayList<String>();
        try {
            // The disconnect in the finally block releases the connection even when inspection or
            // a file check throws. Problems are reported only after that.
            ConnectionInfo connection = new SnapFileArtifactInspector().inspectConnection(connected.getConnectionArtifact());
            for (FileContainer file : files) {
                File copy = connection.getConnectedFile(file.getName());
                // A file that the connection does not map, or that maps to something other than a
                // regular file, such as a directory, counts as a problem.
                if (copy == null || !copy.isFile()) {
                    problems.add(file.getName());
                } else if (file.getType() == FileContainerType.DATA && !dataFileIsSound(copy, database.getCheckpointScn())) {
                    problems.add(file.getName());
                }
            }
        } finally {
            hostSession.performDisconnect(connected.getConnectionArtifact());
        }
        if (!problems.isEmpty()) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_VERIFY_FAILED, backup.getLabel(), problems));
        }
        // The passed message carries the number of files checked, which is every file in the
        // backup's set.
        logger.info(MsgKey.PROCESS_OPERATION_VERIFY_PASSED, backup.getLabel(), files.size());
    }

    private static boolean dataFileIsSound(File file, Long checkpoint) {
        try {
            // Example: the first line "CHECKPOINT 5000" passes against checkpoint 4800 or a null
            // checkpoint, and fails against 5200. An empty file, a line without a number, a
            // non-numeric number or a read error throws, and the catch turns it into false.
            String[] header = Files.readAllLines(file.toPath()).get(0).split(" ");
            return header[0].equals("CHECKPOINT") && (checkpoint == null || Long.parseLong(header[1]) >= checkpoint);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public ManageOperationType getManageOperationType() {
        return ManageOperationType.VERIFY;
    }

    @Override
    protected String getHistoryOperationName() {
        // The history name comes from configuration; when the property is unset, null is returned.
        return ConfigManager.getConfigManager().getProperties().getProperty("history.enable.backup-verify");
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_VERIFY_OPERATION_NAME);
    }
}

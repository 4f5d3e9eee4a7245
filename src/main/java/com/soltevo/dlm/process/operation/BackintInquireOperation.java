/*
 * Answers inquire lines for a profile against its successful backups, read once from the
 * repository and reused for every line. Each line is trimmed and split at its first whitespace run
 * into a backup selector and an optional file name, which matches tests against each backup's id,
 * label and recorded files; output follows input order.
 */
package com.soltevo.dlm.process.operation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.backint.InquireResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Answers an external backup tool's inquire request for a profile. Each input line names a backup
 * id or label, or #NULL for any backup, and optionally a file the backup must hold; each answers
 * with one line per successful backup found, newest first and at most maxResultBuffering of them
 * when that is positive ("#BACKUP <id> <date>"), or with "#NOTFOUND <line>".
 */
public class BackintInquireOperation extends NonOpCycleOperation<InquireResult> {

    private static final String ANY_BACKUP = "#NULL";

    private final String[] infileLines;
    private final int maxResultBuffering;

    public BackintInquireOperation(SnapManagerSession snapManagerSession, String profileName, String type, boolean isUnattended,
            String[] infileLines, String biCaller, String biBackup, String biRequest, int maxResultBuffering) {
        super(snapManagerSession, profileName);
        // A null input array is treated as no lines, giving empty output.
        this.infileLines = infileLines == null ? new String[0] : infileLines;
        this.maxResultBuffering = maxResultBuffering;
    }

    @Override
    public void validate() {
        getProfile();
    }

    @Override
    protected InquireResult doExecute() {
        List<BackupOperationCycle> backups = getRepositoryManager().processingQuery.queryBackupOperationCycles(getProfile(),
                OperationCycleStatus.SUCCESS, null, null);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> output = new ArrayList<String>();
        for (String line : infileLines) {
            // Limit 2 keeps a file name containing spaces whole: "#NULL /u01/my file.dbf" gives
            // ["#NULL", "/u01/my file.dbf"].
            String[] request = line.trim().split("\\s+", 2);
            int found = 0;
            for (BackupOperationCycle backup : backups) {
                // With maxResultBuffering 2 and five matching backups, two #BACKUP lines are
                // written and the rest skipped; zero or less means no limit.
                if ((maxResultBuffering <= 0 || found < maxResultBuffering) && matches(backup, request)) {
                    output.add("#BACKUP " + backup.getId() + " " + format.format(backup.getStartDate()));
                    found++;
                }
            }
            if (found == 0) {
                output.add("#NOTFOUND " + line.trim());
            }
        }
        InquireResult result = new InquireResult();
        result.setOutputLines(output);
        return result;
    }

    private static boolean matches(BackupOperationCycle backup, String[] request) {
        // The selector passes when it is #NULL or equals the backup's id or label; without a file
        // name that alone decides.
        if (!ANY_BACKUP.equals(request[0]) && !request[0].equals(backup.getId()) && !request[0].equals(backup.getLabel())) {
            return false;
        }
        if (request.length < 2) {
            return true;
        }
        // A file name must equal a recorded file's name exactly, whatever the file's type.
        for (FileContainer file : backup.getDatabaseInstanceContainer().filesSet()) {
            if (file.getName().equals(request[1])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_BACKINT_INQUIRE_OPERATION_NAME);
    }
}

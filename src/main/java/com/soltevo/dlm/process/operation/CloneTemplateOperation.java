/*
 * Looks up the backup, builds a CloneSpecificationDocument step by step and returns it as
 * pretty-printed XML text. Control files come from the backup's records. Redo logs and parameters
 * are queried from the profile's local instance through V$LOG, V$LOGFILE and V$PARAMETER, so that
 * database must be reachable. The OS account comes from the profile's stored host credential.
 */
package com.soltevo.dlm.process.operation;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

import org.apache.xmlbeans.XmlOptions;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.CloneTemplateResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.specs.xmlbeans.CloneSpecificationDocument;
import com.soltevo.dlm.process.common.specs.xmlbeans.DatabaseSpecificationType;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.profile.HostCredential;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.database.OracleDatabaseInstance;

/**
 * Writes a clone specification template for a backup: the backup's control files, the online
 * redo log groups and parameters of the profile's database, and the profile's OS account. Its
 * paths are the database's own, for the user to change to the clone's.
 */
public class CloneTemplateOperation extends ShowOperation<CloneTemplateResult> {

    public CloneTemplateOperation(SnapManagerSession snapManagerSession, String profileName, String backupLabel, OperationId backupId) {
        super(snapManagerSession, profileName, backupLabel, backupId);
    }

    @Override
    protected CloneTemplateResult doExecute() {
        BackupOperationCycle backup = lookupRequiredOperationCycle(BackupOperationCycle.class, id, label, getProfile(),
                DatabaseOperationScope.DATA);
        CloneSpecificationDocument document = CloneSpecificationDocument.Factory.newInstance();
        DatabaseSpecificationType spec = document.addNewCloneSpecification().addNewDatabaseSpecification();
        DatabaseSpecificationType.Controlfiles controlFiles = spec.addNewControlfiles();
        // The backup's recorded control file names are written as they are.
        for (FileContainer file : backup.getDatabaseInstanceContainer().filesSet(FileContainerType.CONTROL)) {
            controlFiles.addNewFile().setStringValue(file.getName());
        }
        // One database session for the profile. Its local instance serves all three queries.
        OracleDatabaseInstance instance = getSessionManager().openDatabaseSession(getProfile()).getTargetOracleDatabase().getLocalInstance();
        DatabaseSpecificationType.Redologs redoLogs = spec.addNewRedologs();
        // Groups come in ascending number order, and each gets its members from V$LOGFILE by that
        // group number.
        for (Long number : instance.getJDBCTemplate().query("SELECT GROUP# FROM V$LOG ORDER BY GROUP#", row -> row.getLong("GROUP#"))) {
            DatabaseSpecificationType.Redologs.Redogroup group = redoLogs.addNewRedogroup();
            List<String> members = instance.getJDBCTemplate().query("SELECT MEMBER FROM V$LOGFILE WHERE GROUP# = ?", row -> row.getString(
                    "MEMBER"), number);
            members.forEach(member -> group.addNewFile().setStringValue(member));
            group.setNumber(BigInteger.valueOf(number));
            // The size is the byte length of the first member as this host sees it, and 0 for a
            // group with no members. File.length also gives 0 for a file that does not exist, so a
            // missing first member yields size 0.
            group.addNewSize().setStringValue(String.valueOf(members.isEmpty() ? 0 : new File(members.get(0)).length()));
        }
        DatabaseSpecificationType.Parameters parameters = spec.addNewParameters();
        // db_name and control_files are left out, since CloneOperation always sets both itself. A
        // NULL value is written as an empty string. The row mapper adds each parameter to the
        // document as it goes, and the list it returns is not used.
        instance.getJDBCTemplate().query("SELECT NAME, VALUE FROM V$PARAMETER WHERE NAME NOT IN ('db_name', 'control_files') ORDER BY NAME",
                row -> {
                    DatabaseSpecificationType.Parameters.Parameter parameter = parameters.addNewParameter();
                    parameter.setName(row.getString("NAME"));
                    parameter.setValue(row.getString("VALUE") == null ? "" : row.getString("VALUE"));
                    return parameter;
                });
        // With no stored credential, the OS account is left out, and CloneOperation then leaves
        // file ownership unchanged.
        HostCredential account = getProfile().lookupOracleHostCredential();
        if (account != null) {
            DatabaseSpecificationType.OracleOsAccount osAccount = spec.addNewOracleOsAccount();
            osAccount.addNewUsername().setStringValue(account.getUsername());
            osAccount.addNewGroup().setStringValue(account.getGroupname());
        }
        CloneTemplateResult result = new CloneTemplateResult();
        result.setOperationId(getOperationId());
        result.setCloneSpecification(document.xmlText(new XmlOptions().setSavePrettyPrint()));
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_CLONE_TEMPLATE_OPERATION_NAME);
    }
}

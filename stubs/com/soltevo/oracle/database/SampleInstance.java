/*
 * Stand-in tool (no maker's counterpart): creates a sample stand-in Oracle instance to try the
 * server on. Arguments: SID, user, password. The database has the tablespaces SYSTEM and USERS
 * with one data file each and a control file in the volume <SID>_data, two online log groups and
 * a second control file in <SID>_redo, and its archive log destination in <SID>_arch, all on the
 * storage controller "filer1"; it is open, in ARCHIVELOG mode, and has one change and one
 * archived log.
 */
package com.soltevo.oracle.database;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.soltevo.oracle.common.OracleState;
import com.soltevo.oracle.platform.OracleEnvironment;
import com.soltevo.snapfile.api.SnapFileService;

public final class SampleInstance {

    public static final String CONTROLLER = "filer1";

    private SampleInstance() {}

    /**
     * @return the open instance
     */
    public static OracleDatabaseInstance create(String sid, String user, String password) {
        File controller = new File(SnapFileService.getStorageRoot(), CONTROLLER);
        File data = new File(controller, sid + "_data");
        File redo = new File(controller, sid + "_redo");
        File arch = new File(controller, sid + "_arch");
        arch.mkdirs();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("db_name", sid);
        parameters.put("control_files", new File(data, "control01.ctl") + "," + new File(redo, "control02.ctl"));
        parameters.put("log_archive_dest_1", "LOCATION=" + arch);
        parameters.put("db_recovery_file_dest", "");
        OracleDatabaseInstance instance = OracleDatabaseInstance.create(new OracleEnvironment(sid), parameters);
        instance.createControlFile(sid, Arrays.asList(new OracleDatabaseInstance.DataFile(1, "SYSTEM", new File(data, "system01.dbf").getPath()),
                new OracleDatabaseInstance.DataFile(2, "USERS", new File(data, "users01.dbf").getPath())),
                Arrays.asList(Arrays.asList(new File(redo, "redo01.log").getPath()), Arrays.asList(new File(redo, "redo02.log").getPath())),
                true, false);
        instance.transitionState(OracleState.OPEN);
        instance.addUser(user, password);
        instance.write("USERS", "sample row created with the instance");
        instance.switchLogfile();
        return instance;
    }

    public static void main(String[] args) {
        try (OracleDatabaseInstance instance = create(args[0], args[1], args[2])) {
            System.out.println("Created the stand-in instance " + args[0] + " in " + instance.getEnvironment().getInstanceDirectory()
                    + ", its files under " + new File(SnapFileService.getStorageRoot(), CONTROLLER));
        }
    }
}

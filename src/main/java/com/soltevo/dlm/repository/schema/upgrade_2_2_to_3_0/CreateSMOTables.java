/*
 * Rebuilds the tables of one SMO repository schema version. The constructor fixes which
 * TableScript is used. update first passes that version's table list to dropTablesWithprefix, with
 * no prefix for the main tables or "T_" for the temporary set. It then runs the matching SQL
 * script from TABLE_SCRIPT_MAP.
 */
package com.soltevo.dlm.repository.schema.upgrade_2_2_to_3_0;

import com.soltevo.dlm.repository.schema.CustomUpdater;
import com.soltevo.dlm.repository.schema.SchemaTables;

import java.util.HashMap;
import java.util.Map;

public class CreateSMOTables extends CustomUpdater {
    
    public enum TableScript {
        CREATE_3_0_0,
        CREATE_3_1_0,
        CREATE_3_2_0,
        CREATE_TEMP_3_0_0,
        CREATE_TEMP_3_1_0,
        CREATE_TEMP_3_2_0
    }
    
    /**
     * Classpath-style script paths keyed by TableScript. Every constant has an entry, so for any
     * non-null sqlScript the lookup in update finds a path.
     */
    private static final Map<TableScript, String> TABLE_SCRIPT_MAP = new HashMap<TableScript, String>(){
        {
            put(TableScript.CREATE_3_0_0, "sql/create_3.0.0.sql");
            put(TableScript.CREATE_3_1_0, "sql/create_3.1.0.sql");
            put(TableScript.CREATE_3_2_0, "sql/create_3.2.0.sql");
            put(TableScript.CREATE_TEMP_3_0_0, "sql/create_temp_smo_3.0.0.sql");
            put(TableScript.CREATE_TEMP_3_1_0, "sql/create_temp_smo_3.1.0.sql");
            put(TableScript.CREATE_TEMP_3_2_0, "sql/create_temp_smo_3.2.0.sql");
        }
    };
    
    private TableScript sqlScript = TableScript.CREATE_3_0_0;
    
    public CreateSMOTables(TableScript sqlScript) {
        this.sqlScript = sqlScript;
    }

    @Override
    protected void update(Integer originalVersion) {
        // The table handling comes before the script runs. For example, CREATE_TEMP_3_1_0 passes
        // TABLE_LIST_31 with prefix "T_" to dropTablesWithprefix and then executes
        // sql/create_temp_smo_3.1.0.sql.
        switch(sqlScript) {
            case CREATE_3_0_0: {dropTablesWithprefix(SchemaTables.TABLE_LIST_30, ""); break;}
            case CREATE_3_1_0: {dropTablesWithprefix(SchemaTables.TABLE_LIST_31, ""); break;}
            case CREATE_3_2_0: {dropTablesWithprefix(SchemaTables.TABLE_LIST_32, ""); break;}
            case CREATE_TEMP_3_0_0: {dropTablesWithprefix(SchemaTables.TABLE_LIST_30, "T_"); break;}
            case CREATE_TEMP_3_1_0: {dropTablesWithprefix(SchemaTables.TABLE_LIST_31, "T_"); break;}
            case CREATE_TEMP_3_2_0: {dropTablesWithprefix(SchemaTables.TABLE_LIST_32, "T_"); break;}
        }
        // The null-and-blank check guards executeSQLScript; with the map as filled above, it
        // always passes.
        String sqlScriptFileName = TABLE_SCRIPT_MAP.get(sqlScript);
        if (null != sqlScriptFileName && sqlScriptFileName.trim().length() > 0)
            executeSQLScript(sqlScriptFileName);
    }

}

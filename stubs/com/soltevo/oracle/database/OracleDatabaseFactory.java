/* Stand-in for the maker's Oracle library (not served by any registry): logs in to databases of this host. */
package com.soltevo.oracle.database;

import com.soltevo.oracle.common.OracleException;
import com.soltevo.oracle.platform.OracleEnvironment;

/**
 * Opens the database an instance of this host serves.
 */
public class OracleDatabaseFactory {

    /**
     * @param userName the database user, or null for operating-system authentication (as SYSDBA)
     * @throws OracleException when there is no such instance or the password is wrong
     */
    public OracleDatabase getDatabase(OracleEnvironment environment, String userName, String password) {
        OracleDatabaseInstance instance = new OracleDatabaseInstance(environment);
        if (userName != null && !userName.isEmpty() && !instance.checkPassword(userName, password)) {
            instance.close();
            throw new OracleException("ORA-01017: invalid username/password; logon denied");
        }
        return new OracleDatabase(instance);
    }
}

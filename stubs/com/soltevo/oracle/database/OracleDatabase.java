/* Stand-in for the maker's Oracle library (not served by any registry): a database and its instance here. */
package com.soltevo.oracle.database;

import com.soltevo.oracle.common.OracleState;

/**
 * A database, served by one instance on this host.
 */
public class OracleDatabase implements AutoCloseable {

    private final OracleDatabaseInstance localInstance;

    public OracleDatabase(OracleDatabaseInstance localInstance) {
        this.localInstance = localInstance;
    }

    public OracleDatabaseInstance getLocalInstance() {
        return localInstance;
    }

    /**
     * Moves the local instance to the state, unless it meets the wanted state already.
     */
    public void transitionLocalInstanceState(OracleState state, DatabaseStateTarget target) {
        localInstance.transitionState(target.resolve(localInstance.getState(), state));
    }

    @Override
    public void close() {
        localInstance.close();
    }
}

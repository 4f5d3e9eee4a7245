/* Stand-in for the maker's Oracle library (not served by any registry): how a wanted instance state is met. */
package com.soltevo.oracle.database;

import com.soltevo.oracle.common.OracleState;

/**
 * Whether an instance must be in a state exactly, or at least or at most in it.
 */
public enum DatabaseStateTarget {
    EXACTLY,
    AT_OR_ABOVE,
    AT_OR_BELOW;

    /**
     * @return the state to move to from the current one, which is the current one when it meets
     *         the wanted state already
     */
    public OracleState resolve(OracleState current, OracleState wanted) {
        boolean met = this == EXACTLY ? current == wanted
                : this == AT_OR_ABOVE ? current.compareTo(wanted) >= 0 : current.compareTo(wanted) <= 0;
        return met ? current : wanted;
    }
}

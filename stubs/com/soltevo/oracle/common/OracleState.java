/* Stand-in for the maker's Oracle library (not served by any registry): the states of an Oracle instance. */
package com.soltevo.oracle.common;

/**
 * The state of an instance, lowest first; V$INSTANCE.STATUS shows it as getStatus().
 */
public enum OracleState {
    SHUTDOWN("SHUTDOWN"),
    NOMOUNT("STARTED"),
    MOUNTED("MOUNTED"),
    OPEN("OPEN");

    private final String status;

    OracleState(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public static OracleState fromStatus(String status) {
        for (OracleState state : values()) {
            if (state.status.equals(status)) {
                return state;
            }
        }
        throw new IllegalArgumentException("No instance state " + status);
    }
}

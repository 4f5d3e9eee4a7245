/* Stand-in for the maker's Oracle library (not served by any registry): an error of the database. */
package com.soltevo.oracle.common;

/**
 * The database refused or failed a request; the message starts with the ORA- code where Oracle has
 * one.
 */
public class OracleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OracleException(String message) {
        super(message);
    }

    public OracleException(String message, Throwable cause) {
        super(message, cause);
    }
}

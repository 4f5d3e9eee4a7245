/* Stand-in for the maker's Oracle library (not served by any registry): what a recovery covers. */
package com.soltevo.oracle.database.recovery;

/**
 * The whole database, or the named tablespaces or data files.
 */
public enum RecoveryScope {
    DATABASE,
    TABLESPACES,
    DATAFILES
}

/* Stand-in for the maker's Oracle library (not served by any registry): how recovery finds redo logs. */
package com.soltevo.oracle.database.recovery;

/**
 * AUTOMATIC: recovery looks for each log it needs itself, in the archive destinations, the online
 * logs and the locations it is given.
 */
public enum RedoLogDefinition {
    AUTOMATIC
}

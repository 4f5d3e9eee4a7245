/* Stand-in for the maker's storage library (not served by any registry): the result of restoring one file. */
package com.soltevo.snapfile.api.restore;

/**
 * The result of restoring one file.
 */
public class RestoreResult {
    public RestoreResult() {
    }
}

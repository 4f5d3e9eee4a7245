/* Stand-in for the maker's storage library (not served by any registry): the result of restoring one file. */
package com.soltevo.snapfile.api.restore;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The result of restoring one file: its path, whether it was restored alone or with its whole
 * volume, and whether it succeeded.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RestoreResult {
    public static final String FILE = "FILE";
    public static final String VOLUME = "VOLUME";

    private String fileName;
    private String restoreMethod;
    private boolean success;
}

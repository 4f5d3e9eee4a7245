/* Stand-in for the maker's storage library (not served by any registry): where a snap point group's copy lies. */
package com.soltevo.snapfile.api;

import lombok.Value;

/**
 * A copy of a snap point group: the primary snapshots, or a copy on secondary storage with its copy
 * id; the node is the storage controller that holds it.
 */
@Value
public class BackupLocation {
    boolean primary;
    Integer backupCopyId;
    String nodeName;
}

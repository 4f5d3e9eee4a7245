/* Stand-in for the maker's storage library (not served by any registry): one snapshot of a snap point group. */
package com.soltevo.snapfile.api;

import java.util.List;

import lombok.Value;

/**
 * One snapshot of a group and the files it holds, as paths on the host.
 */
@Value
public class SnapPointInfo {
    SnapshotInfo snapshot;
    List<StorageComponentInfo> storageComponents;
}

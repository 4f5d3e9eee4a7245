/* Stand-in for the maker's storage library (not served by any registry): what a snap point group holds. */
package com.soltevo.snapfile.api;

import java.util.List;

import lombok.Value;

/**
 * The snapshots of a snap point group that are on primary storage, one per volume.
 */
@Value
public class SnapPointGroupInfo {
    String name;
    List<SnapPointInfo> snapPointInfos;
}

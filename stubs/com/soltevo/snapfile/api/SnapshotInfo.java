/* Stand-in for the maker's storage library (not served by any registry): a snapshot of a volume. */
package com.soltevo.snapfile.api;

import lombok.Value;

/**
 * A snapshot: its name and the volume (controller:volume) it was taken of.
 */
@Value
public class SnapshotInfo {
    String name;
    StorageComponentInfo volume;
}

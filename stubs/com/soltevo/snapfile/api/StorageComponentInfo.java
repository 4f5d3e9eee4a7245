/* Stand-in for the maker's storage library (not served by any registry): one layer of a storage stack. */
package com.soltevo.snapfile.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A file, mount point or volume, with the components it lies on (its "diskward" components): a
 * file lies on the directory of its volume, which is identified as controller:volume.
 */
@EqualsAndHashCode
@ToString
public class StorageComponentInfo {

    private final String absoluteIdentifier;
    private final List<StorageComponentInfo> diskwardComponents;

    public StorageComponentInfo(String absoluteIdentifier, List<StorageComponentInfo> diskwardComponents) {
        this.absoluteIdentifier = absoluteIdentifier;
        this.diskwardComponents = diskwardComponents == null ? new ArrayList<StorageComponentInfo>() : diskwardComponents;
    }

    public String getAbsoluteIdentifier() {
        return absoluteIdentifier;
    }

    public Collection<StorageComponentInfo> getDiskwardComponents() {
        return diskwardComponents;
    }
}

/*
 * Both helpers group storage objects into a LinkedHashMap, so groups come out in the order their
 * first member was met. Files are grouped under their snapshot, and components under the list of
 * components they lie on.
 */
package com.soltevo.dlm.ui.facade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.soltevo.snapfile.api.SnapPointGroupInfo;
import com.soltevo.snapfile.api.SnapPointInfo;
import com.soltevo.snapfile.api.SnapshotInfo;
import com.soltevo.snapfile.api.StorageComponentInfo;

/**
 * Groups what the storage reports for display.
 */
public final class ResourcesRenderer {

    /**
     * No instances: the class only holds static helpers.
     */
    private ResourcesRenderer() {}

    /**
     * @return each snapshot of the group with the files it holds
     */
    public static Map<SnapshotInfo, List<StorageComponentInfo>> groupFilesBySnapshot(SnapPointGroupInfo snapPointGroup) {
        // The LinkedHashMap keeps snapshots in the order the group's snap points first name them.
        Map<SnapshotInfo, List<StorageComponentInfo>> files = new LinkedHashMap<SnapshotInfo, List<StorageComponentInfo>>();
        for (SnapPointInfo snapPoint : snapPointGroup.getSnapPointInfos()) {
            // Snap points with equal snapshots share one list, so their components are merged,
            // e.g. two snap points of snapshot S holding [f1] and [f2] give S → [f1, f2].
            files.computeIfAbsent(snapPoint.getSnapshot(), snapshot -> new ArrayList<StorageComponentInfo>())
                    .addAll(snapPoint.getStorageComponents());
        }
        return files;
    }

    /**
     * @return the components, in groups of those that lie on the same components
     */
    public static Collection<Collection<StorageComponentInfo>> groupStorageComponentsByCommonDiskwardComponents(
            Collection<StorageComponentInfo> components) {
        Map<List<StorageComponentInfo>, Collection<StorageComponentInfo>> groups = new LinkedHashMap<>();
        for (StorageComponentInfo component : components) {
            // The copy makes the key a List, compared element by element in order: A and B on [D1,
            // D2] share a group, while C on [D2, D1] gets its own.
            groups.computeIfAbsent(new ArrayList<StorageComponentInfo>(component.getDiskwardComponents()),
                    diskward -> new ArrayList<StorageComponentInfo>()).add(component);
        }
        // Empty input gives an empty collection.
        return new ArrayList<Collection<StorageComponentInfo>>(groups.values());
    }
}

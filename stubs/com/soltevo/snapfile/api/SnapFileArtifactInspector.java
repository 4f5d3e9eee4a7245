/* Stand-in for the maker's storage library (not served by any registry): reads artifacts back from the storage. */
package com.soltevo.snapfile.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Tells what snap point groups and connections hold, from what is on the storage now.
 */
public class SnapFileArtifactInspector {

    /**
     * @return the group's snapshots that are on primary storage, each with the files it holds
     */
    public SnapPointGroupInfo inspectSnapPointGroup(SnapPointGroupArtifact group) {
        List<SnapPointInfo> snapPoints = new ArrayList<SnapPointInfo>();
        for (String volume : group.getVolumes()) {
            File snapshot = SnapFileService.snapshotDirectory(volume, group.getName(), false);
            if (!snapshot.isDirectory()) {
                continue;
            }
            File volumeDirectory = SnapFileService.volumeDirectory(volume);
            List<StorageComponentInfo> mountPoint = Collections.singletonList(new StorageComponentInfo(volumeDirectory.getPath(), null));
            List<StorageComponentInfo> files = new ArrayList<StorageComponentInfo>();
            for (File entry : SnapFileService.listData(snapshot)) {
                try (Stream<Path> tree = Files.walk(entry.toPath())) {
                    for (Path file : tree.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                        files.add(new StorageComponentInfo(new File(volumeDirectory, snapshot.toPath().relativize(file).toString()).getPath(),
                                mountPoint));
                    }
                } catch (IOException e) {
                    throw new StorageException("Cannot read snapshot " + snapshot, e);
                }
            }
            snapPoints.add(new SnapPointInfo(new SnapshotInfo(group.getName(), new StorageComponentInfo(volume, null)), files));
        }
        return new SnapPointGroupInfo(group.getName(), snapPoints);
    }

    /**
     * @throws StorageException when a connected volume is gone
     */
    public ConnectionInfo inspectConnection(ConnectionArtifact connection) {
        Map<String, File> mountPoints = new LinkedHashMap<String, File>();
        for (Map.Entry<String, String> mountPoint : connection.getMountPoints().entrySet()) {
            File directory = new File(mountPoint.getValue());
            if (!directory.isDirectory()) {
                throw new StorageException("The connected volume " + directory + " is gone");
            }
            mountPoints.put(mountPoint.getKey(), directory);
        }
        return new ConnectionInfo(mountPoints);
    }

    /**
     * @return the group's copies whose snapshots are all there: the primary one first, then the
     *         secondary one
     */
    public List<BackupLocation> getBackupLocations(SnapPointGroupArtifact group) {
        List<BackupLocation> locations = new ArrayList<BackupLocation>();
        String controller = group.getVolumes().get(0).split(":")[0];
        if (exists(group, false)) {
            locations.add(new BackupLocation(true, null, controller));
        }
        if (exists(group, true)) {
            locations.add(new BackupLocation(false, SnapFileService.SECONDARY_COPY_ID, controller + SnapFileService.SECONDARY));
        }
        return locations;
    }

    /**
     * @return true when all of the group's snapshots (or secondary copies) are there
     */
    public boolean exists(SnapPointGroupArtifact group, boolean secondary) {
        for (String volume : group.getVolumes()) {
            if (!SnapFileService.snapshotDirectory(volume, group.getName(), secondary).isDirectory()) {
                return false;
            }
        }
        return true;
    }
}

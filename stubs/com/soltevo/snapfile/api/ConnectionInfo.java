/* Stand-in for the maker's storage library (not served by any registry): what a connection shows on the host. */
package com.soltevo.snapfile.api;

import java.io.File;
import java.util.Map;

import lombok.Value;

/**
 * A live connection: for each connected volume (controller:volume), the directory it is at.
 */
@Value
public class ConnectionInfo {
    Map<String, File> mountPoints;

    /**
     * @return where a file of a connected volume is on the host, or null when its volume is not
     *         connected here
     */
    public File getConnectedFile(String originalPath) {
        String volume = SnapFileService.volumeOf(originalPath);
        File mountPoint = volume == null ? null : mountPoints.get(volume);
        return mountPoint == null ? null : new File(mountPoint, SnapFileService.pathInVolume(originalPath));
    }
}

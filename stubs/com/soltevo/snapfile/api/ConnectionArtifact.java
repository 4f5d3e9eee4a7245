/* Stand-in for the maker's storage library (not served by any registry): storage connected to a host. */
package com.soltevo.snapfile.api;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import lombok.EqualsAndHashCode;

/**
 * A connection: the snap point group it came from, whether from the secondary copy, and the
 * directory each volume was connected at. Its opaque form, kept by the repository, is the
 * properties text of those values.
 */
@EqualsAndHashCode
public class ConnectionArtifact {

    private static final String MOUNT = "mount.";

    private final String opaque;

    public ConnectionArtifact(String opaque) {
        this.opaque = opaque;
    }

    ConnectionArtifact(SnapPointGroupArtifact group, boolean fromSecondary, Map<String, String> mountPoints) {
        Properties properties = new Properties();
        properties.setProperty("group", group.getOpaque());
        properties.setProperty("secondary", String.valueOf(fromSecondary));
        mountPoints.forEach((volume, directory) -> properties.setProperty(MOUNT + volume, directory));
        StringWriter text = new StringWriter();
        try {
            properties.store(text, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.opaque = text.toString().replaceFirst("(?m)^#.*\\R", "");
    }

    public String getOpaque() {
        return opaque;
    }

    public SnapPointGroupArtifact getSnapPointGroup() {
        return new SnapPointGroupArtifact(properties().getProperty("group"));
    }

    public boolean isFromSecondary() {
        return Boolean.parseBoolean(properties().getProperty("secondary"));
    }

    /**
     * @return for each volume (controller:volume), the directory it is connected at
     */
    public Map<String, String> getMountPoints() {
        Map<String, String> mountPoints = new LinkedHashMap<String, String>();
        properties().forEach((key, value) -> {
            if (((String) key).startsWith(MOUNT)) {
                mountPoints.put(((String) key).substring(MOUNT.length()), (String) value);
            }
        });
        return mountPoints;
    }

    /**
     * @return the same connection, of volumes of a storage controller that was renamed
     */
    public ConnectionArtifact withController(String oldController, String newController) {
        Map<String, String> mountPoints = new LinkedHashMap<String, String>();
        getMountPoints().forEach((volume, directory) -> mountPoints.put(volume.startsWith(oldController + ":") ? newController
                + volume.substring(oldController.length()) : volume, directory));
        return new ConnectionArtifact(getSnapPointGroup().withController(oldController, newController), isFromSecondary(), mountPoints);
    }

    private Properties properties() {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(opaque));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    @Override
    public String toString() {
        return opaque;
    }
}

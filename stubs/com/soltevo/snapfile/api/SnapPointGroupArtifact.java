/* Stand-in for the maker's storage library (not served by any registry): the snapshots one backup took. */
package com.soltevo.snapfile.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * A snap point group: snapshots of one name, one on each of its volumes (controller:volume). Its
 * opaque form, name@volume,volume, is what the repository keeps.
 */
@EqualsAndHashCode
public class SnapPointGroupArtifact {

    private final String opaque;

    public SnapPointGroupArtifact(String opaque) {
        this.opaque = opaque;
    }

    SnapPointGroupArtifact(String name, List<String> volumes) {
        this(name + "@" + String.join(",", volumes));
    }

    public String getOpaque() {
        return opaque;
    }

    public String getName() {
        return opaque.substring(0, opaque.indexOf('@'));
    }

    /**
     * @return the volumes, as controller:volume
     */
    public List<String> getVolumes() {
        return Arrays.asList(opaque.substring(opaque.indexOf('@') + 1).split(","));
    }

    /**
     * @return this group with the snapshots of another group of the same name, taken of other
     *         volumes
     */
    public SnapPointGroupArtifact plus(SnapPointGroupArtifact other) {
        List<String> volumes = new ArrayList<String>(getVolumes());
        volumes.addAll(other.getVolumes());
        return new SnapPointGroupArtifact(getName(), volumes);
    }

    /**
     * @return the same group on a storage controller that was renamed
     */
    public SnapPointGroupArtifact withController(String oldController, String newController) {
        return new SnapPointGroupArtifact(opaque.replace("@" + oldController + ":", "@" + newController + ":").replace(
                "," + oldController + ":", "," + newController + ":"));
    }

    @Override
    public String toString() {
        return opaque;
    }
}

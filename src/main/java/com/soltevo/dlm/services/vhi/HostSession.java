package com.soltevo.dlm.services.vhi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.snapfile.api.ConnectResult;
import com.soltevo.snapfile.api.ConnectionArtifact;
import com.soltevo.snapfile.api.SnapFileService;
import com.soltevo.snapfile.api.SnapPointGroupArtifact;
import com.soltevo.snapfile.api.SpaceReservation;
import com.soltevo.snapfile.api.connect.mapping.ConnectMappings;
import com.soltevo.snapfile.api.restore.RestoreResult;

/**
 * The snapshot storage as the profile's host sees it: snapshots of the host's files, and connecting
 * backups' files to the host, restoring them, protecting and deleting snapshots.
 */
public class HostSession {

    private final String hostName;
    private final SnapFileService snapFileService;

    public HostSession(String hostName, SnapFileService snapFileService) {
        this.hostName = hostName;
        this.snapFileService = snapFileService;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Connects the files from the snap point group's snapshots, or from its secondary copy.
     *
     * @param connectMappings the places an earlier connect used, or null for new ones
     * @param copyId the secondary copy, or null for any
     * @param readWrite whether the connected files may be written
     */
    public ConnectResult performConnect(SnapPointGroupArtifact snapPointGroup, Set<FileContainer> files, ConnectMappings connectMappings,
            SpaceReservation spaceReservation, boolean fromSecondary, Integer copyId, boolean readWrite) {
        List<String> paths = new ArrayList<String>();
        for (FileContainer file : files) {
            paths.add(file.getName());
        }
        return snapFileService.connect(snapPointGroup, paths, connectMappings, spaceReservation, fromSecondary, copyId, readWrite);
    }

    public void performDisconnect(ConnectionArtifact connection) {
        snapFileService.disconnect(connection);
    }

    /**
     * Takes a snapshot of each volume that holds one of the files.
     */
    public SnapPointGroupArtifact createSnapPointGroup(String name, Collection<String> files) {
        return snapFileService.createSnapPointGroup(name, files);
    }

    /**
     * Deletes the group's primary snapshots, its secondary copy, or both.
     */
    public void deleteSnapPointGroup(SnapPointGroupArtifact snapPointGroup, boolean primary, boolean secondary) {
        snapFileService.deleteSnapPointGroup(snapPointGroup, primary, secondary);
    }

    public void protect(SnapPointGroupArtifact snapPointGroup) {
        snapFileService.protect(snapPointGroup);
    }

    /**
     * Copies the files back from the group's snapshots (or secondary copy), or replaces the whole
     * volumes.
     */
    public List<RestoreResult> restore(SnapPointGroupArtifact snapPointGroup, Collection<String> files, boolean wholeVolumes,
            boolean fromSecondary, Integer copyId) {
        return snapFileService.restore(snapPointGroup, files, wholeVolumes, fromSecondary, copyId);
    }
}

package com.soltevo.dlm.services.vhi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.snapfile.api.ConnectResult;
import com.soltevo.snapfile.api.ConnectionArtifact;
import com.soltevo.snapfile.api.SnapFileService;
import com.soltevo.snapfile.api.SnapPointGroupArtifact;
import com.soltevo.snapfile.api.SpaceReservation;
import com.soltevo.snapfile.api.connect.mapping.ConnectMappings;

/**
 * The snapshot storage as the profile's host sees it: connecting backups' files to the host and
 * disconnecting them.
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
}

package com.soltevo.dlm.process.operation;

import com.soltevo.snapfile.api.ConnectionArtifact;
import com.soltevo.snapfile.api.ConnectionInfo;

/**
 * A backup connected for its archived logs during a recovery: where they are, and the connection
 * to undo, which is null when an existing mount was reused.
 */
class ArchivelogConnectionPair {

    final ConnectionInfo connectionInfo;
    final ConnectionArtifact connectionArtifact;

    ArchivelogConnectionPair(ConnectionInfo connectionInfo, ConnectionArtifact connectionArtifact) {
        this.connectionInfo = connectionInfo;
        this.connectionArtifact = connectionArtifact;
    }

    ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }
}

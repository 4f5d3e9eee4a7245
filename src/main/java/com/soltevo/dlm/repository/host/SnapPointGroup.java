/*
 * Keeps a backup's snapshots as the storage library's opaque text and rebuilds the library's typed
 * artifact from it on demand.
 */
package com.soltevo.dlm.repository.host;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

import com.soltevo.dlm.repository.common.RepositoryObject;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.snapfile.api.SnapPointGroupArtifact;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The snapshots a backup took, kept as the storage library's opaque form.
 */
@Entity
@Getter
@NoArgsConstructor
public class SnapPointGroup extends RepositoryObject {
    /**
     * The owning side of the link BackupOperationCycle maps by forBackup; with no setter, only the
     * constructor sets it.
     */
    @OneToOne
    private BackupOperationCycle forBackup;
    @Lob
    @Setter
    private String opaque;

    SnapPointGroup(BackupOperationCycle forBackup, String opaque) {
        this.forBackup = forBackup;
        this.opaque = opaque;
    }

    /**
     * A new artifact is built from the stored text on each call.
     */
    public SnapPointGroupArtifact getTypedArtifact() {
        return new SnapPointGroupArtifact(opaque);
    }
}

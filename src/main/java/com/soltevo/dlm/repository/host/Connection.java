package com.soltevo.dlm.repository.host;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

import com.soltevo.dlm.repository.common.RepositoryObject;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.snapfile.api.ConnectionArtifact;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Storage that an operation cycle connected to a host, kept as the storage library's opaque form
 * so that it can be disconnected later.
 */
@Entity
@Getter
@NoArgsConstructor
public class Connection extends RepositoryObject {
    @OneToOne
    private OperationCycle forCycle;
    @Lob
    @Setter
    private String opaque;

    Connection(OperationCycle forCycle, String opaque) {
        this.forCycle = forCycle;
        this.opaque = opaque;
    }

    public ConnectionArtifact getTypedArtifact() {
        return new ConnectionArtifact(opaque);
    }
}

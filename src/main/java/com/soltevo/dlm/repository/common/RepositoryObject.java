package com.soltevo.dlm.repository.common;

import java.util.UUID;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * A record of the repository: a string id, and the repository it lives in, through which its
 * changes are written.
 */
@MappedSuperclass
@Getter
public abstract class RepositoryObject {

    @Id
    private String id = UUID.randomUUID().toString();

    @Transient
    @Setter
    private Repository repository;

    /**
     * Writes a change through: the repository commits it at once unless it is grouping changes.
     */
    protected void changed() {
        if (repository != null) {
            repository.autoCommit();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepositoryObject && getId().equals(((RepositoryObject) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}

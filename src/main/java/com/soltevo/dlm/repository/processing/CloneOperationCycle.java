package com.soltevo.dlm.repository.processing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The record of a clone: the backup it was made from, its database and its storage connection.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class CloneOperationCycle extends OperationCycle {
    @ManyToOne
    private BackupOperationCycle clonedFrom;
    private boolean beingDeleted;

    public void setClonedFrom(BackupOperationCycle clonedFrom) {
        this.clonedFrom = clonedFrom;
        changed();
    }

    public void setBeingDeleted(boolean beingDeleted) {
        this.beingDeleted = beingDeleted;
        changed();
    }

    /**
     * @return whether a split made this clone independent of its backup's storage
     */
    public boolean isSplit() {
        return !getRepository().getSession().createQuery("from CloneSplitOperationCycle s where s.splitClone = :clone and s.status = :split",
                CloneSplitOperationCycle.class).setParameter("clone", this).setParameter("split", OperationCycleStatus.SUCCESS).list().isEmpty();
    }

    /**
     * Cuts this clone's links to other records, so that it can be deleted alone: the backup it
     * was cloned from.
     */
    public void severAssociations() {
        clonedFrom = null;
        changed();
    }
}

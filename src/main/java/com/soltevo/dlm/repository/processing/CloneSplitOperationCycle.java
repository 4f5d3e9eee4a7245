package com.soltevo.dlm.repository.processing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The record of a split of a clone off its backup's storage: the clone, and the storage job that
 * splits it. It runs until the job ends.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class CloneSplitOperationCycle extends CloneOperationCycle {
    @ManyToOne
    private CloneOperationCycle splitClone;
    private String jobId;
}

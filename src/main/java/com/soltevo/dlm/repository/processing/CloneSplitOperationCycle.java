package com.soltevo.dlm.repository.processing;

import javax.persistence.Entity;

import lombok.NoArgsConstructor;

/**
 * The record of a clone split off from its backup's storage.
 */
@Entity
@NoArgsConstructor
public class CloneSplitOperationCycle extends CloneOperationCycle {
}

package com.soltevo.dlm.repository.processing;

import javax.persistence.Entity;

import lombok.NoArgsConstructor;

/**
 * The record of a prune of archive logs.
 */
@Entity
@NoArgsConstructor
public class ArchivelogPruneOperationCycle extends OperationCycle {
}

package com.soltevo.dlm.repository.processing;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The record of a backup of archive logs.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class ArchivelogBackupOperationCycle extends BackupOperationCycle {
    /**
     * The data backup this one was taken along with, or null for a logs-only backup of its own.
     */
    @OneToOne
    private DatabaseBackupOperationCycle includedAlongWith;
}

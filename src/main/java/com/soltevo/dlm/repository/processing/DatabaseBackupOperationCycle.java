package com.soltevo.dlm.repository.processing;

import javax.persistence.Entity;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The record of a backup of the database's data files.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class DatabaseBackupOperationCycle extends BackupOperationCycle {
    /**
     * The archive-log backup taken along with this one, or null.
     */
    @OneToOne(mappedBy = "includedAlongWith")
    private ArchivelogBackupOperationCycle includedArchivelogBackup;
}

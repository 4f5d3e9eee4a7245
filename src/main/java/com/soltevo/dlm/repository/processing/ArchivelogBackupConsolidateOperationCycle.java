/*
 * Records a consolidation cycle and the archive-log backups it freed. The list is kept in the join
 * table named CONSOLIDATEDBACKUP. Entries are added one at a time through the add method, which
 * writes each addition through.
 */
package com.soltevo.dlm.repository.processing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

import com.soltevo.dlm.repository.profile.ProfileVersion;

import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The record of a consolidation of archive-log backups, with the backups it freed.
 */
@Entity
@Getter
@NoArgsConstructor
public class ArchivelogBackupConsolidateOperationCycle extends OperationCycle {
    /**
     * A list, so the same backup can be added twice; nothing checks for duplicates.
     */
    @ManyToMany
    @JoinTable(name = "CONSOLIDATEDBACKUP")
    private List<ArchivelogBackupOperationCycle> backupsFreedForConsolidation = new ArrayList<ArchivelogBackupOperationCycle>();

    ArchivelogBackupConsolidateOperationCycle(Date startDate, int repositoryVersion, OperationCycleStatus status,
            ProfileVersion inputProfileVersion, String smoVersion) {
        super(startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
    }

    /**
     * Adding through the getter's list instead skips changed, so nothing is written until some
     * later commit.
     */
    public void addBackupsFreedForConsolidation(ArchivelogBackupOperationCycle backup) {
        backupsFreedForConsolidation.add(backup);
        changed();
    }
}

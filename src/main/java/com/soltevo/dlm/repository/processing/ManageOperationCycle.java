/*
 * Records a manage operation and, for a mount, which backup it holds and whether the mount is
 * still active. BackupOperationCycle.getActiveMountedBy finds the first of its mounts with
 * mountActive true. A backup therefore counts as mounted only while both fields here are set.
 */
package com.soltevo.dlm.repository.processing;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import com.soltevo.dlm.repository.profile.ProfileVersion;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The record of an operation on existing records: a mount, or a removal of a backup or clone.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class ManageOperationCycle extends OperationCycle {
    /**
     * Stored by name, so renaming a constant orphans stored rows.
     */
    @Enumerated(EnumType.STRING)
    private ManageOperationType manageOperationType;
    /**
     * BackupOperationCycle.mounts is mapped by this field, so setting it is what adds the cycle to
     * a backup's mounts.
     */
    @ManyToOne
    private BackupOperationCycle backupMounted;
    private boolean mountActive;

    /**
     * The type is set after the base fields, and hostRunUpon comes from the base constructor.
     */
    ManageOperationCycle(Date startDate, int repositoryVersion, ManageOperationType type, OperationCycleStatus status,
            ProfileVersion inputProfileVersion, String smoVersion) {
        super(startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
        this.manageOperationType = type;
    }

    public void setBackupMounted(BackupOperationCycle backupMounted) {
        this.backupMounted = backupMounted;
        changed();
    }

    /**
     * Unlike the Lombok-made setMountActive, this setter calls changed so the flag is written
     * through.
     */
    public void setIsMountActive(boolean mountActive) {
        this.mountActive = mountActive;
        changed();
    }
}

/*
 * Holds a profile's archive-log retention, a count in the unit of its duration class, plus a flag
 * read through getIsIncludedWithOnlineBackup.
 */
package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How a profile that backs up archive logs separately keeps them.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class ArchivelogSettings extends RepositoryObject {
    private int retentionDuration;
    @Enumerated(EnumType.STRING)
    private ArchivelogRetentionDurationClass retentionDurationClass;
    private boolean includedWithOnlineBackup;

    /**
     * Lombok names this boolean's getter isIncludedWithOnlineBackup; this method adds a getIs form
     * beside it.
     */
    public boolean getIsIncludedWithOnlineBackup() {
        return includedWithOnlineBackup;
    }
}

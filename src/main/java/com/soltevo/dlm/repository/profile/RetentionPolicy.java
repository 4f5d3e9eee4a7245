package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How many backups of a retention class a profile version keeps, and for how long.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class RetentionPolicy extends RepositoryObject {
    @ManyToOne
    private ProfileVersion forProfileVersion;
    @Enumerated(EnumType.STRING)
    private RetentionClass retentionClass;
    private int backupsToRetain;
    private int duration;
}

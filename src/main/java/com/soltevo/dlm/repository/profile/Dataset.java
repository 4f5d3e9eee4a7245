package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The storage dataset that protects a profile's data backups by a protection policy.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class Dataset extends RepositoryObject {
    private String name;
    private String protectionPolicyName;
    @Enumerated(EnumType.STRING)
    private ConformanceStatus conformanceStatus;
}

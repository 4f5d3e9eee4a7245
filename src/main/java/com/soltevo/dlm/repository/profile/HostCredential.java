package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The operating-system account that owns the target database's software.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class HostCredential extends RepositoryObject {
    private String username;
    private String groupname;
}

package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where backups are registered with RMAN: a recovery catalog database, or the control file.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class RMANDatabaseCredential extends RepositoryObject {
    private String username;
    private String plaintextPassword;
    private String databaseName;
    private boolean usingControlfile;
}

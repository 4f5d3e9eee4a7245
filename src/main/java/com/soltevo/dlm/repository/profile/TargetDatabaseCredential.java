package com.soltevo.dlm.repository.profile;

import javax.persistence.Entity;

import com.soltevo.dlm.repository.common.RepositoryObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How a profile reaches its target database; without a user name the database is reached by
 * operating-system authentication.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
public class TargetDatabaseCredential extends RepositoryObject {
    private String databaseName;
    private String hostName;
    private String sid;
    private String portNumber;
    private String username;
    private String plaintextPassword;

    public boolean isOsAuthenticationMode() {
        return username == null || username.isEmpty();
    }
}

package com.soltevo.dlm.api.soap.common;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A client user's credentials: the host login and the repositories the user works in.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserCredentials {
    private String clientUserName;
    private List<RepositoryMapping> repositoryMappings;
}

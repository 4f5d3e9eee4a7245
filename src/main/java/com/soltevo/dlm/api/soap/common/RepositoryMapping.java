package com.soltevo.dlm.api.soap.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A repository that a user works in.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RepositoryMapping {
    private RepositoryConnectionInfo repositoryConnectionInfo;
}

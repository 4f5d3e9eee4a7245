package com.soltevo.dlm.api.soap.common;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A repository that a user works in, and the profiles known to lie in it.
 */
@Data
@NoArgsConstructor
public class RepositoryMapping {
    private RepositoryConnectionInfo repositoryConnectionInfo;
    private List<String> profileNames = new ArrayList<String>();

    public RepositoryMapping(RepositoryConnectionInfo repositoryConnectionInfo) {
        this.repositoryConnectionInfo = repositoryConnectionInfo;
    }
}

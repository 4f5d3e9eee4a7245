package com.soltevo.dlm.ui.facade;

import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A repository connection without its password, naming a repository.
 */
@Data
@NoArgsConstructor
public class PasswordlessConnectionInfo {
    private String hostName;
    private int port;
    private String serviceName;
    private String userName;

    public PasswordlessConnectionInfo(RepositoryConnectionInfo connectionInfo) {
        this.hostName = connectionInfo.getHostName();
        this.port = connectionInfo.getPort();
        this.serviceName = connectionInfo.getServiceName();
        this.userName = connectionInfo.getUserName();
    }

    /**
     * @return true when the connection names this repository, whatever its password
     */
    public boolean equalsPasswordedRepoInfo(RepositoryConnectionInfo connectionInfo) {
        return equals(new PasswordlessConnectionInfo(connectionInfo));
    }
}

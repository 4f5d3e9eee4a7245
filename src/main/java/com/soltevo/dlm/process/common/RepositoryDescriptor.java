package com.soltevo.dlm.process.common;

import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.ui.facade.PasswordlessConnectionInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Names a repository database and the login to it: the host and port of its database server, the
 * database's name, and the repository user.
 */
@Data
@AllArgsConstructor
public class RepositoryDescriptor {
    private String host;
    private Integer port;
    private String databaseName;
    private String username;
    private String password;

    public RepositoryDescriptor(RepositoryConnectionInfo connectionInfo) {
        this(connectionInfo.getHostName(), connectionInfo.getPort(), connectionInfo.getServiceName(), connectionInfo.getUserName(),
                connectionInfo.getPassword());
    }

    /**
     * @return the JDBC URL of the repository database on its database server
     */
    public String getJdbcUrl() {
        return "jdbc:h2:tcp://" + host + ":" + port + "/" + databaseName;
    }

    public PasswordlessConnectionInfo toPasswordlessConnectionInfo() {
        return new PasswordlessConnectionInfo(new RepositoryConnectionInfo(host, port, databaseName, username, password));
    }
}

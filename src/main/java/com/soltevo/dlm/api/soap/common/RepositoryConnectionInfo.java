package com.soltevo.dlm.api.soap.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How to reach a repository database: its server's host and port, the database's service name and
 * the repository user's login.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RepositoryConnectionInfo {
    private String hostName;
    private int port;
    private String serviceName;
    private String userName;
    private String password;
}

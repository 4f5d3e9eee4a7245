package com.soltevo.dlm.api.soap.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How to reach a target database; without login credentials and port the database is reached by
 * operating-system authentication.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DatabaseConnectionInfo {
    private String dbName;
    private String hostName;
    private LoginCredentials loginCredentials;
    private Integer port;
    private String sid;
}

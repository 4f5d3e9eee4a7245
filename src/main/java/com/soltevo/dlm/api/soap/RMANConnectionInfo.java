package com.soltevo.dlm.api.soap;

import com.soltevo.dlm.api.soap.common.LoginCredentials;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How the recovery manager records backups: in a catalog database reached with a login and a
 * database name, or in the control file.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class RMANConnectionInfo {
    private LoginCredentials loginCredentials;
    private String databaseName;
    private boolean usingControlfile;
}

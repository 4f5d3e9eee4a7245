package com.soltevo.dlm.api.soap.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The calling client's session: the client user's repositories, and the login to the server's host.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SnapManagerSession {
    private UserCredentials userCredentials;
    private LoginCredentials hostLogin;
}

package com.soltevo.dlm.api.soap.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A password and the user name it belongs to.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoginCredentials {
    private String password;
    private String userName;
}

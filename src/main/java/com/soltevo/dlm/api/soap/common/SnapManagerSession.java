package com.soltevo.dlm.api.soap.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The calling client's session.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SnapManagerSession {
    private UserCredentials userCredentials;
}

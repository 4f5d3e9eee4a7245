package com.soltevo.dlm.api.soap.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The operating-system user that operations run as.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EffectiveUser {
    private String username;
}

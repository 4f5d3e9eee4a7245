package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One protection policy that a profile's dataset can follow.
 */
@Getter
@Setter
@NoArgsConstructor
public class ProtectionPolicyInfo {
    private String name;
}

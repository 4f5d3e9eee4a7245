package com.soltevo.dlm.api.soap.common;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The result of an Oracle JVM launch: the id of the JVM running with the instance's environment.
 */
@Getter
@Setter
@NoArgsConstructor
public class JvmLaunchResult extends SnapManagerResult {
    private String jvmId;
}

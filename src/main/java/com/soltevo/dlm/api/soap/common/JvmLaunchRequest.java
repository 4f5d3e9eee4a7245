package com.soltevo.dlm.api.soap.common;

/**
 * A request to launch a JVM inside an Oracle instance.
 */
public class JvmLaunchRequest {
}

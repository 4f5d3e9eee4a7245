package com.soltevo.dlm.api.soap.common;

/**
 * The result of an Oracle JVM launch.
 */
public class JvmLaunchResult extends SnapManagerResult {
}

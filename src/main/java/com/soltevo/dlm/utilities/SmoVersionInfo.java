/*
 * Fixes this build's version at V3_2; VERSION is its dotted text, "3.2".
 */
package com.soltevo.dlm.utilities;

/**
 * The version of this build.
 */
public final class SmoVersionInfo {

    public static final SmoVersion CURRENT_VERSION = SmoVersion.V3_2;

    public static final String VERSION = CURRENT_VERSION.toString();

    private SmoVersionInfo() {}
}

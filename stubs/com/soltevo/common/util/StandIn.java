/*
 * Stand-in helper (no maker's counterpart): the one directory under which the stand-ins for the
 * storage, the Oracle instances, protection policies and mail keep what they stand in for, and the
 * configuration directory that holds the sign-in stand-in's users.
 */
package com.soltevo.common.util;

import java.io.File;

public final class StandIn {

    private StandIn() {}

    /**
     * @return the system property dlm.standin.dir, by default "standin" in the configuration
     *         directory (dlm.config.dir, by default ~/.dlm)
     */
    public static File getDirectory() {
        return new File(System.getProperty("dlm.standin.dir", new File(getConfigDirectory(), "standin").getPath()));
    }

    /**
     * @return the configuration directory: dlm.config.dir, by default ~/.dlm
     */
    public static File getConfigDirectory() {
        return new File(System.getProperty("dlm.config.dir", new File(System.getProperty("user.home"), ".dlm").getPath()));
    }

    public static File getDirectory(String part) {
        return new File(getDirectory(), part);
    }
}

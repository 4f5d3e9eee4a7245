/*
 * Stand-in helper (no maker's counterpart): the one directory under which the stand-ins for the
 * storage, the Oracle instances, protection policies and mail keep what they stand in for.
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
        String configDir = System.getProperty("dlm.config.dir", new File(System.getProperty("user.home"), ".dlm").getPath());
        return new File(System.getProperty("dlm.standin.dir", new File(configDir, "standin").getPath()));
    }

    public static File getDirectory(String part) {
        return new File(getDirectory(), part);
    }
}

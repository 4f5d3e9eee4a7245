/*
 * Stand-in for the maker's platform library (not served by any registry): facts of the operating
 * system this JVM runs on.
 */
package com.soltevo.common.platform;

import java.util.Locale;

public class OperatingSystem {

    private static final String NAME = System.getProperty("os.name").toLowerCase(Locale.ROOT);

    public static OperatingSystem createInstance() {
        return new OperatingSystem();
    }

    /**
     * @return the process id of this JVM
     */
    public Long getPID() {
        return ProcessHandle.current().pid();
    }

    /**
     * @return the platform name: windows, linux, mac, ... (the first word of os.name, lower case)
     */
    public String getPlatform() {
        return NAME.split(" ")[0];
    }

    public String getVersion() {
        return System.getProperty("os.version");
    }

    public String getArch() {
        return System.getProperty("os.arch");
    }

    /**
     * @return the name of the environment variable that holds the shared-library search path
     */
    public String getLibraryEnvironmentName() {
        switch (getPlatform()) {
            case "windows":
                return "PATH";
            case "mac":
                return "DYLD_LIBRARY_PATH";
            default:
                return "LD_LIBRARY_PATH";
        }
    }

    public User getUserFromUsername(String username) {
        return new User(username);
    }
}

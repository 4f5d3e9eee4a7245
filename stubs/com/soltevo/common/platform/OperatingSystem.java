/*
 * Stand-in for the maker's platform library (not served by any registry): facts of the operating
 * system this JVM runs on, and a plain sign-in stand-in for its user accounts: the "user password"
 * lines of the file "users" in the configuration directory.
 */
package com.soltevo.common.platform;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import com.soltevo.common.util.StandIn;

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

    /**
     * @return whether the user signs in with the password
     */
    public boolean authenticate(String username, String password) {
        File users = new File(StandIn.getConfigDirectory(), "users");
        try {
            return users.isFile() && username != null && Files.readAllLines(users.toPath(), StandardCharsets.UTF_8).stream()
                    .map(line -> line.trim().split("\\s+", 2))
                    .anyMatch(words -> words.length == 2 && words[0].equals(username) && words[1].equals(password));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public User getUserFromUsername(String username) {
        return new User(username);
    }
}

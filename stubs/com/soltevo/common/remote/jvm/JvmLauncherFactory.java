/*
 * Stand-in for the maker's remoting library (not served by any registry): where the maker
 * launches a JVM for an operating-system user with an environment (such as an Oracle instance's),
 * this keeps each launch in this JVM: the user and environment it was asked for, under an id.
 */
package com.soltevo.common.remote.jvm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class JvmLauncherFactory {

    private final Map<String, Map<String, String>> launched = new LinkedHashMap<String, Map<String, String>>();

    /**
     * Launches a JVM for the user with the environment; the same user and environment reuse the
     * JVM launched before.
     *
     * @return the JVM's id
     */
    public synchronized String launch(String user, Map<String, String> environment) {
        String id = user + "@" + Integer.toHexString(Objects.hash(user, environment));
        launched.putIfAbsent(id, new LinkedHashMap<String, String>(environment));
        return id;
    }

    /**
     * @return the environment the JVM of that id runs with, or null
     */
    public synchronized Map<String, String> getEnvironment(String id) {
        return launched.get(id);
    }
}

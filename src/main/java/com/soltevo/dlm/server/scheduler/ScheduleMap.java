/*
 * Holds the server's schedules in a concurrent map. Keys join repository URL, repository user,
 * profile and schedule name with "|" and are lowercased, so lookups ignore case. SMOScheduler
 * builds keys with key and finds a profile's schedules by key prefix.
 */
package com.soltevo.dlm.server.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.process.common.RepositoryDescriptor;

/**
 * The schedules the server runs, by repository, profile and name (in any case).
 */
public class ScheduleMap {

    private final Map<String, ScheduleStatusInfo> schedules = new ConcurrentHashMap<String, ScheduleStatusInfo>();

    static String key(RepositoryDescriptor repository, String profileName, String scheduleName) {
        return (repository.getJdbcUrl() + "|" + repository.getUsername() + "|" + profileName + "|" + scheduleName).toLowerCase();
    }

    ScheduleStatusInfo get(String key) {
        return schedules.get(key);
    }

    void put(String key, ScheduleStatusInfo schedule) {
        schedules.put(key, schedule);
    }

    ScheduleStatusInfo remove(String key) {
        return schedules.remove(key);
    }

    /**
     * @return the keys of the schedules whose key begins so
     */
    List<String> keysStartingWith(String prefix) {
        List<String> keys = new ArrayList<String>();
        for (String key : schedules.keySet()) {
            // The prefix is lowercased too, since every stored key is.
            if (key.startsWith(prefix.toLowerCase())) {
                keys.add(key);
            }
        }
        return keys;
    }

    public List<ScheduleStatusInfo> getAllSchedulesOnServer() {
        // Returns a copy, so later changes to the map do not show in it.
        return new ArrayList<ScheduleStatusInfo>(schedules.values());
    }
}

/*
 * Stand-in for the maker's storage library (not served by any registry): turns the places where a
 * backup's files were connected on a host into text and back.
 */
package com.soltevo.snapfile.serialization;

import java.util.Map;

import com.soltevo.snapfile.api.connect.mapping.ConnectMappings;

/**
 * The text form of ConnectMappings: one "controller:volume=directory" line per volume.
 */
public class ConnectMappingsSerializer {

    public Object read(String text) {
        ConnectMappings mappings = new ConnectMappings();
        for (String line : text.split("\\R")) {
            int separator = line.indexOf('=');
            if (separator > 0) {
                mappings.getMountPoints().put(line.substring(0, separator), line.substring(separator + 1));
            }
        }
        return mappings;
    }

    public String write(ConnectMappings mappings) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> mountPoint : mappings.getMountPoints().entrySet()) {
            text.append(mountPoint.getKey()).append('=').append(mountPoint.getValue()).append('\n');
        }
        return text.toString();
    }
}

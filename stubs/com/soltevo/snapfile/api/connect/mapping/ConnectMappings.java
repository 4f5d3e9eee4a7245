/* Stand-in for the maker's storage library (not served by any registry): where connected volumes were placed. */
package com.soltevo.snapfile.api.connect.mapping;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * For each volume (controller:volume) of a connect, the directory it was connected at, so that a
 * later connect can use the same places.
 */
@EqualsAndHashCode
@ToString
public class ConnectMappings {

    private final Map<String, String> mountPoints = new LinkedHashMap<String, String>();

    public Map<String, String> getMountPoints() {
        return mountPoints;
    }
}

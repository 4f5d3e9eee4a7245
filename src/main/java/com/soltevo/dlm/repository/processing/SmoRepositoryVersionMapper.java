package com.soltevo.dlm.repository.processing;

import com.soltevo.dlm.utilities.SmoVersion;

/**
 * Maps a release to the number of its repository schema: 3.2 is 320, 3.0.1 is 301, 2.1.1 is 211.
 */
public final class SmoRepositoryVersionMapper {

    private SmoRepositoryVersionMapper() {}

    public static int toRepositoryVersion(SmoVersion version) {
        String[] components = (version + ".0.0").split("\\.");
        return Integer.parseInt(components[0]) * 100 + Integer.parseInt(components[1]) * 10 + Integer.parseInt(components[2]);
    }
}

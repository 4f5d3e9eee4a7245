/*
 * Stand-in for the maker's configuration library (not served by any registry): a set of named
 * settings.
 */
package com.soltevo.common.util;

import java.util.Properties;

/**
 * Named settings, read through ConfigProperty.
 */
public class ConfigBundle {

    private final Properties properties;

    public ConfigBundle(Properties properties) {
        this.properties = properties;
    }

    /**
     * @return all settings; changes are seen by later lookups
     */
    public Properties getProperties() {
        return properties;
    }
}

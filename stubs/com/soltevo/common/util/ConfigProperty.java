/*
 * Stand-in for the maker's configuration library (not served by any registry): a typed setting
 * with a default, looked up in a ConfigBundle.
 */
package com.soltevo.common.util;

import java.util.function.Function;

/**
 * @param <T> the setting's type
 */
public final class ConfigProperty<T> {

    private final String key;
    private final T defaultValue;
    private final Function<String, T> parser;

    private ConfigProperty(String key, T defaultValue, Function<String, T> parser) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }

    public static ConfigProperty<Boolean> booleanProperty(String key, boolean defaultValue) {
        return new ConfigProperty<Boolean>(key, defaultValue, Boolean::valueOf);
    }

    public static ConfigProperty<String> stringProperty(String key) {
        return new ConfigProperty<String>(key, null, Function.identity());
    }

    /**
     * @return the bundle's value for this setting, or the default when the bundle has none
     */
    public T lookup(ConfigBundle bundle) {
        String value = bundle.getProperties().getProperty(key);
        return value == null ? defaultValue : parser.apply(value.trim());
    }
}

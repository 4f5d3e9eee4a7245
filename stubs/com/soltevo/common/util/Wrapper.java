/*
 * Stand-in for the maker's utility library (not served by any registry): holds one value, so that
 * it can be registered as a Spring bean of a known type.
 */
package com.soltevo.common.util;

public class Wrapper<T> {

    private final T value;

    public Wrapper(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}

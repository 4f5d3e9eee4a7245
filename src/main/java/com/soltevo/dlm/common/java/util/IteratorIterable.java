package com.soltevo.dlm.common.java.util;

import java.util.Iterator;

/**
 * Lets a for-each loop walk an iterator, once.
 *
 * @param <T> the element type
 */
public class IteratorIterable<T> implements Iterable<T> {

    private final Iterator<T> iterator;

    public IteratorIterable(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<T> iterator() {
        return iterator;
    }
}

/*
 * Stand-in for the maker's utility library (not served by any registry): collection helpers.
 */
package com.soltevo.common.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CollectionUtils {

    private CollectionUtils() {}

    /**
     * @return true for null or an empty array
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Inverts a map: each value maps to the set of keys that mapped to it.
     */
    public static <K, V> Map<V, Set<K>> reverse(Map<K, V> map) {
        Map<V, Set<K>> reversed = new LinkedHashMap<V, Set<K>>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            reversed.computeIfAbsent(entry.getValue(), value -> new LinkedHashSet<K>()).add(entry.getKey());
        }
        return reversed;
    }

    public static String collectionToString(Collection<?> collection, String separator) {
        return StringUtils.collectionToString(collection, separator);
    }
}

/*
 * Stand-in for the maker's utility library (not served by any registry): string helpers.
 */
package com.soltevo.common.util;

import java.util.Collection;

public final class StringUtils {

    private StringUtils() {}

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Joins the elements' string forms with the separator; null gives "".
     */
    public static String collectionToString(Collection<?> collection, String separator) {
        StringBuilder text = new StringBuilder();
        if (collection != null) {
            for (Object element : collection) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(element);
            }
        }
        return text.toString();
    }
}

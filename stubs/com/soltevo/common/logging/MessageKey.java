/*
 * Stand-in for the maker's logging library (not served by any registry): the type of a message key
 * that MessageBundle and NALogger localize.
 */
package com.soltevo.common.logging;

/**
 * A message key: names a message and gives its pattern, a java.text.MessageFormat pattern.
 */
public interface MessageKey {

    /**
     * @return the message pattern of this key, or the key's name when it has no text
     */
    String getPattern();
}

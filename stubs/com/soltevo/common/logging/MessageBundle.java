/*
 * Stand-in for the maker's logging library (not served by any registry): localizes message keys.
 */
package com.soltevo.common.logging;

import java.text.MessageFormat;

/**
 * Turns message keys into text.
 */
public final class MessageBundle {

    private MessageBundle() {}

    /**
     * @param key the message key
     * @param args the arguments put in the message's {0}, {1}, ... places
     * @return the localized message
     */
    public static String localizeMessage(MessageKey key, Object... args) {
        return MessageFormat.format(key.getPattern(), args == null ? new Object[0] : args);
    }
}

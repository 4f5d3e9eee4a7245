/*
 * Stand-in for the maker's logging library (not served by any registry): a logger over
 * java.util.logging that logs localized messages and returns the text it logged.
 */
package com.soltevo.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs localized messages (info, warn, error, debug) and free-text internal messages. Every method
 * returns the text it logged, so callers can use it as an exception or dialog message.
 */
public class NALogger {

    private final Logger logger;

    protected NALogger(Logger logger) {
        this.logger = logger;
    }

    public static NALogger getLogger(Class<?> type) {
        return new NALogger(Logger.getLogger(type.getName()));
    }

    public String info(MessageKey key, Object... args) {
        return log(Level.INFO, key, args);
    }

    public String warn(MessageKey key, Object... args) {
        return log(Level.WARNING, key, args);
    }

    public String error(MessageKey key, Object... args) {
        return log(Level.SEVERE, key, args);
    }

    public String debug(MessageKey key, Object... args) {
        return log(Level.FINE, key, args);
    }

    /**
     * Logs free text for support staff; with arguments the text is a String.format format.
     */
    public String internal(String message, Object... args) {
        return internal(message, null, args);
    }

    public String internal(String message, Throwable thrown, Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        logger.log(Level.FINE, text, thrown);
        return text;
    }

    public String internalTrace(String message) {
        logger.finest(message);
        return message;
    }

    private String log(Level level, MessageKey key, Object[] args) {
        String text = MessageBundle.localizeMessage(key, args);
        Throwable thrown = null;
        for (Object arg : args == null ? new Object[0] : args) {
            if (arg instanceof Throwable) {
                thrown = (Throwable) arg;
            }
        }
        logger.log(level, text, thrown);
        return text;
    }
}

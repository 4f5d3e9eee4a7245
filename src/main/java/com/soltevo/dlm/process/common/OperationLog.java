package com.soltevo.dlm.process.common;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Collects the messages of level INFO and above that the project's loggers log on a thread into
 * the list of the operation that thread runs.
 */
final class OperationLog extends Handler {

    static final Logger LOGGER = Logger.getLogger("com.soltevo");

    private static final ThreadLocal<List<String>> CURRENT = new ThreadLocal<List<String>>();

    static {
        LOGGER.addHandler(new OperationLog());
    }

    private OperationLog() {
        setLevel(Level.INFO);
    }

    /**
     * @param messages the list this thread's messages go to from now on, or null for none
     */
    static void capture(List<String> messages) {
        if (messages == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(messages);
        }
    }

    @Override
    public void publish(LogRecord record) {
        List<String> messages = CURRENT.get();
        if (messages != null && isLoggable(record)) {
            synchronized (messages) {
                messages.add(record.getLevel() + ": " + record.getMessage());
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}

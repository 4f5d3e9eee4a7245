package com.soltevo.dlm.server;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import com.soltevo.common.logging.NALogger;

/**
 * The log of the operation factories: operation-factory.N.log in the server's log directory, rolled
 * over at 1 MB, with the newest logs kept.
 */
public final class OperationFactoryLogger extends NALogger {

    private static final Logger LOGGER = Logger.getLogger("com.soltevo.dlm.server.OperationFactory");

    private static OperationFactoryLogger instance;

    private OperationFactoryLogger() {
        super(LOGGER);
    }

    /**
     * @param maxRollingLogs how many logs are kept
     */
    public static synchronized NALogger getInstance(File logDirectory, int maxRollingLogs) {
        if (instance == null) {
            logDirectory.mkdirs();
            try {
                FileHandler handler = new FileHandler(new File(logDirectory, "operation-factory.%g.log").getPath(), 1 << 20, maxRollingLogs,
                        true);
                handler.setFormatter(new SimpleFormatter());
                LOGGER.addHandler(handler);
            } catch (IOException e) {
                LOGGER.warning("Cannot log to " + logDirectory + ": " + e);
            }
            instance = new OperationFactoryLogger();
        }
        return instance;
    }
}

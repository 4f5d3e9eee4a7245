package com.soltevo.dlm.ui.cli.dump;

import java.util.Arrays;
import java.util.Map;

import com.soltevo.dlm.server.OperationManager;

/**
 * A dump of the server's threads, for diagnostics.
 */
public class ThreadDumper {

    private final OperationManager operationManager;

    public ThreadDumper(OperationManager operationManager) {
        this.operationManager = operationManager;
    }

    /**
     * @return the operations running (when the operation manager is known), then each thread with
     *         its state and stack
     */
    public String combinedThreadDump() {
        StringBuilder dump = new StringBuilder(operationManager == null ? "" : "Operations running: "
                + Arrays.toString(operationManager.getOutstandingOps()) + System.lineSeparator());
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            dump.append('"').append(thread.getKey().getName()).append("\" ").append(thread.getKey().getState()).append(System.lineSeparator());
            for (StackTraceElement frame : thread.getValue()) {
                dump.append("    at ").append(frame).append(System.lineSeparator());
            }
        }
        return dump.toString();
    }
}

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
     * @return the operations running, then each thread with its state and stack
     */
    public String combinedThreadDump() {
        StringBuilder dump = new StringBuilder("Operations running: ").append(Arrays.toString(operationManager.getOutstandingOps()))
                .append(System.lineSeparator());
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            dump.append('"').append(thread.getKey().getName()).append("\" ").append(thread.getKey().getState()).append(System.lineSeparator());
            for (StackTraceElement frame : thread.getValue()) {
                dump.append("    at ").append(frame).append(System.lineSeparator());
            }
        }
        return dump.toString();
    }
}

/*
 * Reports the server's state to a caller as a service result. The base SnapManagerResult carries
 * the error code, log messages and operation id, and this class adds the endpoint, the outstanding
 * operation ids, the process id, the shutdown flags, the version and the count of running splits.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The state of the server: its endpoint, outstanding operations, process id, shutdown state,
 * version and the number of clone splits running.
 */
@Getter
@Setter
@NoArgsConstructor
public class ServerStatusResult extends SnapManagerResult {
    private String endPointUrl;
    private List<OperationId> outstandingOperations;
    private long pid;
    /**
     * Kept apart from shutdownInProgress; both are set independently, and nothing here enforces
     * any relation between them.
     */
    private boolean shutdownComplete;
    private boolean shutdownInProgress;
    private String version;
    private int noOfSplitsRunning;

    public ServerStatusResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId,
            String endPointUrl, List<OperationId> outstandingOperations, long pid, boolean shutdownComplete,
            boolean shutdownInProgress, String version, int noOfSplitsRunning) {
        // Passes the common result fields to the base constructor before setting the seven status
        // fields.
        super(errorCode, errorString, logMessages, operationId);
        this.endPointUrl = endPointUrl;
        this.outstandingOperations = outstandingOperations;
        this.pid = pid;
        this.shutdownComplete = shutdownComplete;
        this.shutdownInProgress = shutdownInProgress;
        this.version = version;
        this.noOfSplitsRunning = noOfSplitsRunning;
    }
}

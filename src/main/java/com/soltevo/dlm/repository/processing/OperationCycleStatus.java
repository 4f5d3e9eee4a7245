package com.soltevo.dlm.repository.processing;

/**
 * The state of an operation cycle.
 */
public enum OperationCycleStatus {
    RUNNING,
    SUCCESS,
    FAILED;

    public boolean isRunning() {
        return this == RUNNING;
    }

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}

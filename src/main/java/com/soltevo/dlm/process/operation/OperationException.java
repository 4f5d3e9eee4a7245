package com.soltevo.dlm.process.operation;

/**
 * An operation was refused or failed; the message is the localized text for the user.
 */
public class OperationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public OperationException(String message) {
        super(message);
    }

    public OperationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.soltevo.dlm.ui.facade;

/**
 * A failed service call or request, with the text to show.
 */
public class SmoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SmoException(String message) {
        super(message);
    }

    public SmoException(String message, Throwable cause) {
        super(message, cause);
    }
}

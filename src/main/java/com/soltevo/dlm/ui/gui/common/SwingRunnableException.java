package com.soltevo.dlm.ui.gui.common;

/**
 * A failure of work handed to the event dispatch thread.
 */
public class SwingRunnableException extends Exception {

    private static final long serialVersionUID = 1L;

    public SwingRunnableException(Throwable cause) {
        super(cause);
    }
}

package com.soltevo.dlm.repository.common;

import java.sql.SQLException;

/**
 * A repository could not be read or written, or a required record is missing.
 */
public class RepositoryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public RepositoryException(SQLException cause) {
        super(cause.getMessage(), cause);
    }
}

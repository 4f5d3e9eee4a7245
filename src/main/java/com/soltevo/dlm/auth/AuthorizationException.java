package com.soltevo.dlm.auth;

/**
 * A user may not use a host, repository or profile, or could not be authenticated for it.
 */
public class AuthorizationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthorizationException(String message) {
        super(message);
    }
}

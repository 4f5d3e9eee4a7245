/* Stand-in for the maker's storage library (not served by any registry): a refused storage request. */
package com.soltevo.snapfile.api;

/**
 * The storage refused or failed a request.
 */
public class StorageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}

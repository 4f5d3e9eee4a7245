package com.soltevo.dlm.server;

/**
 * An operation made by a client user's operation factory.
 *
 * @param <T> the result
 */
public interface RemoteOperation<T> extends Operable<T> {
}

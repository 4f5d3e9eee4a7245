package com.soltevo.dlm.server;

import java.rmi.RemoteException;

import com.soltevo.dlm.api.soap.common.OperationId;

/**
 * An operation as the server runs it: started (checked and recorded), then finished (its work
 * done); a list is kept between calls, and each start and finish gives its next page until it is
 * ended.
 *
 * @param <T> the result
 */
public interface Operable<T> {

    void start() throws RemoteException;

    T finish() throws RemoteException;

    void end() throws RemoteException;

    /**
     * @return the id, final once the operation has started
     */
    OperationId getOperationId() throws RemoteException;

    /**
     * @param id the first operation of the chain this one runs in
     */
    void setSuperParentOperationId(OperationId id) throws RemoteException;

    /**
     * @return whether the server keeps the operation between calls, as for a list
     */
    boolean isKeptBetweenCalls() throws RemoteException;
}

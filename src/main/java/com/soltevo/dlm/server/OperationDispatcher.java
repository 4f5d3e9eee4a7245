package com.soltevo.dlm.server;

import java.rmi.RemoteException;
import java.util.function.Consumer;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * Finishes started operations, in the calling thread or in a thread of their own.
 */
public abstract class OperationDispatcher {

    protected final OperationManager operationManager;

    protected OperationDispatcher(OperationManager operationManager) {
        this.operationManager = operationManager;
    }

    /**
     * @param afterwards what runs with the operation's result after it, in the same thread, or
     *        null
     * @return the result, or for an operation finished in another thread, a result naming it
     */
    abstract <T extends SnapManagerResult> T dispatch(Operable<T> operable, Class<T> resultClass, Consumer<T> afterwards)
            throws RemoteException;

    /**
     * Finishes the operation, records its end and runs what comes after it.
     */
    <T extends SnapManagerResult> T run(Operable<T> operable, Class<T> resultClass, Consumer<T> afterwards) throws RemoteException {
        T result;
        try {
            result = operable.finish();
        } catch (RuntimeException e) {
            result = ServerOperationRunner.createResultFromThrowable(resultClass, e, operable.getOperationId());
        }
        operationManager.ended(operable.getOperationId(), result, false);
        try {
            if (afterwards != null) {
                afterwards.accept(result);
            }
        } finally {
            operationManager.ended(operable.getOperationId(), result, true);
        }
        return result;
    }
}

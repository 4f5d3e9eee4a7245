package com.soltevo.dlm.server;

import java.rmi.RemoteException;
import java.util.function.Consumer;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * Finishes operations in the calling thread and returns their results.
 *
 * @param <T> the result
 */
public class SynchOperationDispatcher<T> extends OperationDispatcher {

    public SynchOperationDispatcher(OperationManager operationManager) {
        super(operationManager);
    }

    @Override
    <R extends SnapManagerResult> R dispatch(Operable<R> operable, Class<R> resultClass, Consumer<R> afterwards) throws RemoteException {
        operationManager.started(operable.getOperationId());
        return run(operable, resultClass, afterwards);
    }
}

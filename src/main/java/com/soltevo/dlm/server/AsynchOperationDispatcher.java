package com.soltevo.dlm.server;

import java.rmi.RemoteException;
import java.util.function.Consumer;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * Finishes operations in threads of their own, in the caller's context, and returns at once a
 * result that names the operation; its status and result are then asked for by its id.
 */
public class AsynchOperationDispatcher extends OperationDispatcher {

    public AsynchOperationDispatcher(OperationManager operationManager, Class<?> resultClass) {
        super(operationManager);
    }

    @Override
    <T extends SnapManagerResult> T dispatch(Operable<T> operable, Class<T> resultClass, Consumer<T> afterwards) throws RemoteException {
        operationManager.started(operable.getOperationId());
        CallContext context = CallContext.get();
        operationManager.execute(() -> {
            CallContext.set(context);
            try {
                run(operable, resultClass, afterwards);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            } finally {
                CallContext.set(null);
            }
        });
        T started = ServerOperationRunner.newResult(resultClass);
        started.setOperationId(operable.getOperationId());
        return started;
    }
}

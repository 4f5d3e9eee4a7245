package com.soltevo.dlm.server;

import java.rmi.RemoteException;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.process.common.ListOperation;
import com.soltevo.dlm.process.common.Operation;

/**
 * Runs an operation made by a client user's factory: before it first starts, the operation's
 * Autowired fields are filled from the factory's Spring context.
 *
 * @param <T> the result
 */
public class RemoteOperationImpl<T> implements RemoteOperation<T> {

    private final Operation<T> operation;
    private final RemoteOperationFactory factory;
    private boolean autowired;

    public RemoteOperationImpl(Operation<T> operation, RemoteOperationFactory factory) {
        this.operation = operation;
        this.factory = factory;
    }

    @Override
    public void start() throws RemoteException {
        if (!autowired) {
            factory.getOperationContext().getAutowireCapableBeanFactory().autowireBean(operation);
            autowired = true;
        }
        operation.start();
    }

    @Override
    public T finish() {
        return operation.finish();
    }

    @Override
    public void end() {
        operation.end();
    }

    @Override
    public OperationId getOperationId() {
        return operation.getOperationId();
    }

    @Override
    public void setSuperParentOperationId(OperationId id) {
        operation.setSuperParentOperationId(id);
    }

    @Override
    public boolean isKeptBetweenCalls() {
        return operation instanceof ListOperation;
    }
}

package com.soltevo.dlm.server;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.function.Consumer;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.common.Utils;

/**
 * Runs one service call's operation: creates it, starts it and has the dispatcher finish it. A
 * failure at any step comes back as a result of the call's type with the error, never as an
 * exception. A list kept between calls is registered with the operation manager after its first
 * page.
 *
 * @param <T> the result
 * @param <O> the operation
 */
public abstract class ServerOperationRunner<T extends SnapManagerResult, O extends Operable<T>> {

    private static final NALogger logger = NALogger.getLogger(ServerOperationRunner.class);

    private final Class<T> resultClass;
    private final OperationDispatcher dispatcher;
    private final OperationManager manager;

    public ServerOperationRunner(Class<T> resultClass, OperationDispatcher dispatcher, OperationManager operationManager) {
        this.resultClass = resultClass;
        this.dispatcher = dispatcher;
        this.manager = operationManager;
    }

    /**
     * @return the operation to run
     */
    protected abstract O createOperable() throws RemoteException;

    public T runOperation() {
        return run(null);
    }

    /**
     * @param afterwards what runs with the result after the operation, in its thread, or null
     */
    T run(Consumer<T> afterwards) {
        OperationId id = null;
        try {
            manager.assertAcceptingOperations();
            O operable = createOperable();
            operable.start();
            id = operable.getOperationId();
            T result = dispatcher.dispatch(operable, resultClass, afterwards);
            if (operable.isKeptBetweenCalls()) {
                manager.register(operable);
            }
            return result;
        } catch (Throwable t) {
            return createResultFromThrowable(resultClass, t, id);
        }
    }

    /**
     * Runs the operation in this thread as the follow-up of another in a chain.
     *
     * @return its result
     */
    SnapManagerResult runFollowing(OperationId chainStart, OperationId previous) {
        OperationId id = null;
        try {
            manager.assertAcceptingOperations();
            O operable = createOperable();
            operable.setSuperParentOperationId(chainStart);
            operable.start();
            id = operable.getOperationId();
            manager.getFollowupMap().put(previous, id);
            manager.started(id);
            return dispatcher.run(operable, resultClass, null);
        } catch (Throwable t) {
            T result = createResultFromThrowable(resultClass, t, id);
            if (id != null) {
                manager.ended(id, result, true);
            }
            return result;
        }
    }

    /**
     * @return a result of that type carrying the failure's message as its error
     */
    public static <R extends SnapManagerResult> R createResultFromThrowable(Class<R> resultClass, Throwable throwable, OperationId id) {
        logger.internal("Operation " + id + " failed", throwable);
        R result = newResult(resultClass);
        result.setErrorCode(1);
        result.setErrorString(Utils.niceThrowableMessage(throwable));
        result.setLogMessages(new ArrayList<String>());
        result.getLogMessages().add(result.getErrorString());
        result.setOperationId(id);
        return result;
    }

    static <R extends SnapManagerResult> R newResult(Class<R> resultClass) {
        try {
            return resultClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a " + resultClass.getName(), e);
        }
    }
}

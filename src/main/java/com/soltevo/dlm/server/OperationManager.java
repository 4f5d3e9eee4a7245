package com.soltevo.dlm.server;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The server's operations: those running (a chain counts as running until its last operation
 * ends), the lists kept between calls, the follow-up of each chained operation, and the status and
 * result of the operations that ended lately. Once shut down it starts no operation.
 */
public class OperationManager {

    private static final int RESULTS_KEPT = 1000;

    private final Map<OperationId, Operable<?>> registered = new ConcurrentHashMap<OperationId, Operable<?>>();
    private final Set<OperationId> running = ConcurrentHashMap.newKeySet();
    private final Map<OperationId, OperationId> followups = new ConcurrentHashMap<OperationId, OperationId>();
    private final Map<OperationId, SnapManagerResult> results = Collections.synchronizedMap(
            new LinkedHashMap<OperationId, SnapManagerResult>() {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<OperationId, SnapManagerResult> eldest) {
                    return size() > RESULTS_KEPT;
                }
            });
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "operation");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean shutdownInProgress;

    /**
     * Keeps an operation between calls under its id.
     */
    public void register(Operable<?> operable) throws RemoteException {
        registered.put(operable.getOperationId(), operable);
    }

    /**
     * @throws SmoException when no operation is kept under the id
     */
    public Operable<?> lookup(OperationId id) {
        Operable<?> operable = id == null ? null : registered.get(id);
        if (operable == null) {
            throw new SmoException(MessageBundle.localizeMessage(MsgKey.SERVER_OPERATION_NOT_FOUND, id));
        }
        return operable;
    }

    public void unregister(OperationId id) {
        registered.remove(id);
    }

    /**
     * @throws SmoException once the server is shutting down
     */
    void assertAcceptingOperations() {
        if (shutdownInProgress) {
            throw new SmoException(MessageBundle.localizeMessage(MsgKey.SERVER_SHUTTING_DOWN));
        }
    }

    void started(OperationId id) {
        running.add(id);
    }

    /**
     * Records an operation's end and its result, unless the id still has to run a chain.
     */
    void ended(OperationId id, SnapManagerResult result, boolean chainDone) {
        results.put(id, result);
        if (chainDone) {
            running.remove(id);
        }
    }

    void execute(Runnable task) {
        executor.execute(task);
    }

    public OperationId[] getOutstandingOps() {
        return running.toArray(new OperationId[0]);
    }

    /**
     * @return whether the operation, or the chain it begins, is running; false for null
     */
    public boolean isRunning(OperationId id) {
        return id != null && running.contains(id);
    }

    public boolean isShutdownInProgress() {
        return shutdownInProgress;
    }

    /**
     * Starts no more operations.
     *
     * @return the operations still running; none once the shutdown is complete
     */
    public OperationId[] shutdown() {
        shutdownInProgress = true;
        return getOutstandingOps();
    }

    /**
     * @return for each chained operation that ended, the operation that follows it; live
     */
    public Map<OperationId, OperationId> getFollowupMap() {
        return followups;
    }

    public void removeFromFollowupMap(OperationId id) {
        followups.remove(id);
    }

    /**
     * @return the result of an operation that ended, or null
     */
    public SnapManagerResult getResult(OperationId id) {
        return id == null ? null : results.get(id);
    }

    /**
     * @return RUNNING, SUCCESS or FAILED for an operation of this server, or null for one it does
     *         not know
     */
    public String getStatus(OperationId id) {
        if (isRunning(id) && getResult(id) == null) {
            return "RUNNING";
        }
        SnapManagerResult result = getResult(id);
        return result == null ? null : result.isSuccess() ? "SUCCESS" : "FAILED";
    }
}

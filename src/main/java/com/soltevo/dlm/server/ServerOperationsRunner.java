package com.soltevo.dlm.server;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * Runs a chain: the first operation as its runner dispatches it, then, after it succeeded, each
 * follow-up in turn in the same thread; a follow-up runs only after the one before it succeeded,
 * and each is the follow-up of the one before. Null follow-ups are skipped.
 *
 * @param <T> the first operation's result
 * @param <O> the first operation
 */
public class ServerOperationsRunner<T extends SnapManagerResult, O extends Operable<T>> {

    private final ServerOperationRunner<T, O> first;
    private final ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>[] followups;

    @SafeVarargs
    public ServerOperationsRunner(ServerOperationRunner<T, O> first,
            ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>... followups) {
        this.first = first;
        this.followups = followups;
    }

    /**
     * @return the first operation's result
     */
    public T runOperations() {
        return first.run(result -> {
            OperationId chainStart = result.getOperationId();
            OperationId previous = chainStart;
            for (ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> followup : followups) {
                if (!result.isSuccess()) {
                    return;
                }
                if (followup != null) {
                    SnapManagerResult followed = followup.runFollowing(chainStart, previous);
                    if (!followed.isSuccess()) {
                        return;
                    }
                    previous = followed.getOperationId();
                }
            }
        });
    }
}

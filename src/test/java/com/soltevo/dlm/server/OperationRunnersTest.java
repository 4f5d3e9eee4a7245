/*
 * Tests ServerOperationRunner and ServerOperationsRunner directly, with no server, over one
 * OperationManager per test instance. The runner helper makes a runner whose Operable has a random
 * id and runs a given supplier in finish, stamping that id on the result. The succeeding supplier
 * records its name in ran, so tests can check which work ran and in what order. A synchronous
 * dispatcher is used where a failure must come back at once, and an asynchronous one where a chain
 * runs in the background and is polled through the manager.
 */
package com.soltevo.dlm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import com.soltevo.dlm.api.soap.BackupListResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * The rules of running operations: failures become results, chains run in order.
 */
class OperationRunnersTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own manager and its own
     * ran list.
     */
    private final OperationManager manager = new OperationManager();
    /**
     * Names of the suppliers that ran, in the order they ran.
     */
    private final List<String> ran = new ArrayList<String>();

    @Test
    void aFailingOperationBecomesAnErrorResultOfTheRunnersType() {
        // The thrown exception must come back as a BackupListResult with error code 1 and the
        // exception's message as its error string.
        BackupListResult result = runner(BackupListResult.class, new SynchOperationDispatcher<BackupListResult>(manager), () -> {
            throw new IllegalStateException("no such backup");
        }).runOperation();

        assertEquals(1, result.getErrorCode());
        assertEquals("no such backup", result.getErrorString());
    }

    @Test
    void followUpsRunAfterASuccessAndAreHandedOutOnce() throws Exception {
        ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> first = runner(SnapManagerResult.class,
                new AsynchOperationDispatcher(manager, SnapManagerResult.class), succeeding("backup"));
        // The first runner and its follow-up are chained; the chain returns at once with the first
        // operation's id.
        SnapManagerResult started = new ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>>(first, null,
                runner(SnapManagerResult.class, new AsynchOperationDispatcher(manager, SnapManagerResult.class), succeeding("prune")))
                .runOperations();
        // Waits while the chain runs, up to 100 polls of 50 ms, which is 5 seconds.
        for (int i = 0; i < 100 && manager.isRunning(started.getOperationId()); i++) {
            Thread.sleep(50);
        }

        assertEquals(List.of("backup", "prune"), ran);
        assertTrue(manager.getResult(started.getOperationId()).isSuccess());
        // The follow-up map, keyed by the first operation's id, gives the id of the prune that ran
        // after it.
        OperationId followup = manager.getFollowupMap().get(started.getOperationId());
        assertTrue(manager.getResult(followup).isSuccess());
        // Removing the entry once means it cannot be handed out a second time.
        manager.removeFromFollowupMap(started.getOperationId());
        assertNull(manager.getFollowupMap().get(started.getOperationId()));

        // A synchronous chain whose first step throws; its follow-up must not run.
        new ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>>(runner(SnapManagerResult.class,
                new SynchOperationDispatcher<SnapManagerResult>(manager), () -> {
                    throw new IllegalStateException("backup failed");
                }), runner(SnapManagerResult.class, new SynchOperationDispatcher<SnapManagerResult>(manager), succeeding("prune")))
                .runOperations();
        // ran is unchanged from before, proving the prune after the failed backup was skipped.
        assertEquals(List.of("backup", "prune"), ran);
    }

    /**
     * Records the name when run and returns a result with error code 0.
     */
    private Supplier<SnapManagerResult> succeeding(String name) {
        return () -> {
            ran.add(name);
            return new SnapManagerResult(0, null, null, null);
        };
    }

    private <T extends SnapManagerResult> ServerOperationRunner<T, Operable<T>> runner(Class<T> type, OperationDispatcher dispatcher,
            Supplier<T> work) {
        return new ServerOperationRunner<T, Operable<T>>(type, dispatcher, manager) {
            @Override
            protected Operable<T> createOperable() {
                // Made once per operable, so getOperationId and the id set on the result in finish
                // always agree.
                OperationId id = new OperationId(UUID.randomUUID().toString());
                return new Operable<T>() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public T finish() {
                        T result = work.get();
                        result.setOperationId(id);
                        return result;
                    }

                    @Override
                    public void end() {
                    }

                    @Override
                    public OperationId getOperationId() {
                        return id;
                    }

                    @Override
                    public void setSuperParentOperationId(OperationId superParent) {
                    }

                    @Override
                    public boolean isKeptBetweenCalls() {
                        // Not kept between calls.
                        return false;
                    }
                };
            }
        };
    }
}

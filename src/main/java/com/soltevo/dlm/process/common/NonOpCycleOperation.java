package com.soltevo.dlm.process.common;

import com.soltevo.dlm.api.soap.common.SnapManagerSession;

/**
 * An operation that records no operation cycle, such as a query.
 *
 * @param <T> the result
 */
public abstract class NonOpCycleOperation<T> extends Operation<T> {

    protected NonOpCycleOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }
}

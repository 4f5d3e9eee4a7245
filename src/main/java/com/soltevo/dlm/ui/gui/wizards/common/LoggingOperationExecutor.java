/*
 * Wraps each run of an operation in two internal log lines: its name and settings before, then its
 * name with success or the error text after; subclasses supply the run in doExecuteOperation.
 */
package com.soltevo.dlm.ui.gui.wizards.common;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.ui.gui.snapmanager.SMGUIFacade;

/**
 * An operation that logs what it runs with and how it ended.
 */
public abstract class LoggingOperationExecutor implements OperationExecutor {

    private static final NALogger logger = NALogger.getLogger(LoggingOperationExecutor.class);

    @Override
    public SnapManagerResult execute(SMGUIFacade facade, OperationStarter starter) {
        logger.internal(getOperationName() + ": " + getOperationString());
        SnapManagerResult result = doExecuteOperation(facade, starter);
        // The result is read here, so doExecuteOperation must return a non-null result.
        logger.internal(getOperationName() + " ended: " + (result.isSuccess() ? "success" : result.getErrorString()));
        return result;
    }

    protected abstract SnapManagerResult doExecuteOperation(SMGUIFacade facade, OperationStarter starter);
}

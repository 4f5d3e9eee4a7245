package com.soltevo.dlm.ui.gui.wizards.common;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;

/**
 * Told of an operation a wizard had the server start, so that it can show it while it runs.
 */
public interface OperationStarter {

    /**
     * @param started the server's answer to the start: the operation's id, or why it did not start
     */
    void operationStarted(SnapManagerResult started);
}

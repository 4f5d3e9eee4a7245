package com.soltevo.dlm.ui.gui.wizards.common;

import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.ui.gui.snapmanager.SMGUIFacade;

/**
 * The operation a wizard collected the settings of.
 */
public interface OperationExecutor {

    String getOperationName();

    /**
     * @return the operation's settings, as a line of text
     */
    String getOperationString();

    /**
     * Runs the operation through the server and waits for its end.
     *
     * @return how it ended
     */
    SnapManagerResult execute(SMGUIFacade facade, OperationStarter starter);
}

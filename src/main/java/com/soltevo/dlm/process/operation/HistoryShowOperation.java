/*
 * Returns the history settings a profile keeps. It builds the profile info through ProfileMapper
 * and copies that info's history entries into a new list in the result.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.HistoryShowResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Shows how much operation history a profile keeps of each operation.
 */
public class HistoryShowOperation extends NonOpCycleOperation<HistoryShowResult> {

    public HistoryShowOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }

    /**
     * Only a profile name is taken, so nothing is checked.
     */
    @Override
    public void validate() {
    }

    @Override
    protected HistoryShowResult doExecute() {
        HistoryShowResult result = new HistoryShowResult();
        result.setOperationId(getOperationId());
        // The new ArrayList gives the result its own list, separate from the profile info's list.
        result.setHistoryInfos(new ArrayList<>(ProfileMapper.createProfileInfo(getProfile()).getHistoryInfos()));
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_HISTORY_SHOW_OPERATION_NAME);
    }
}

package com.soltevo.dlm.server.split;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The stages of a clone split: the storage split, then the new profile for the split clone, then
 * its chaining to the clone.
 */
public enum CloneSplitStage {
    CLONE_SPLIT_NOT_STARTED,
    CLONE_SPLIT_IN_PROGRESS,
    CLONE_SPLIT_STOPPED,
    PROFILE_CREATE_IN_PROGRESS,
    PROFILE_CHAINING_IN_PROGRESS,
    COMPLETED,
    FAILED;

    public String getDetailedMessage() {
        return MessageBundle.localizeMessage(MsgKey.parseKey("process.operation.split.stage." + name().toLowerCase().replace('_', '.')));
    }
}

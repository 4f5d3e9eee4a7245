package com.soltevo.dlm.repository.processing;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Whether a backup has a copy on secondary storage: none was asked for, it is not there yet, or it
 * is.
 */
public enum ProtectionState {
    NOT_REQUESTED,
    NOT_PROTECTED,
    PROTECTED;

    public boolean isProtected() {
        return this == PROTECTED;
    }

    public boolean isNotRequested() {
        return this == NOT_REQUESTED;
    }

    public String toLocalizedString() {
        return MessageBundle.localizeMessage(MsgKey.parseKey("repository.protectionState." + name()));
    }
}

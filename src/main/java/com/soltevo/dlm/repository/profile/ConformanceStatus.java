package com.soltevo.dlm.repository.profile;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Whether a dataset's storage conforms to its protection policy.
 */
public enum ConformanceStatus {
    CONFORMANT,
    NONCONFORMANT,
    CONFORMING,
    UNKNOWN;

    public String toLocalizedString() {
        return MessageBundle.localizeMessage(MsgKey.parseKey("repository.conformanceStatus." + name()));
    }
}

package com.soltevo.dlm.repository.processing;

/**
 * Whether a backup can still be recovered to the present: the archive logs it needs are kept, or
 * some have expired.
 */
public enum RecoveryStatus {
    RECOVERABLE,
    EXPIRED;

    public boolean isExpired() {
        return this == EXPIRED;
    }
}

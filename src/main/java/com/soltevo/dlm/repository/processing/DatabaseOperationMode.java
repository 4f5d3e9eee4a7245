package com.soltevo.dlm.repository.processing;

import java.util.Locale;

/**
 * How a backup treats the database: online, offline, or whichever the database's state allows.
 */
public enum DatabaseOperationMode {
    AUTO,
    ONLINE,
    OFFLINE;

    /**
     * @param mode a mode's name in any case; null or empty gives AUTO
     * @throws IllegalArgumentException for an unknown mode
     */
    public static DatabaseOperationMode fromString(String mode) {
        return mode == null || mode.trim().isEmpty() ? AUTO : valueOf(mode.trim().toUpperCase(Locale.ROOT));
    }

    public boolean isAuto() {
        return this == AUTO;
    }

    public boolean isOnline() {
        return this == ONLINE;
    }

    public boolean isOffline() {
        return this == OFFLINE;
    }
}

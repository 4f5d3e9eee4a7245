package com.soltevo.dlm.repository.processing;

import java.util.Locale;

/**
 * What a backup holds: the whole database with its logs (FULL), its data files (DATA), some of
 * them (PARTIAL) or only archive logs (LOGS).
 */
public enum DatabaseOperationScope {
    FULL,
    DATA,
    PARTIAL,
    LOGS;

    /**
     * @return the scope of that name in any case, or null for null or an unknown name
     */
    public static DatabaseOperationScope fromString(String scope) {
        for (DatabaseOperationScope value : values()) {
            if (value.name().equals(scope == null ? null : scope.trim().toUpperCase(Locale.ROOT))) {
                return value;
            }
        }
        return null;
    }

    public String getName() {
        return name();
    }

    public boolean isFull() {
        return this == FULL;
    }

    public boolean isData() {
        return this == DATA;
    }

    public boolean isLogs() {
        return this == LOGS;
    }
}

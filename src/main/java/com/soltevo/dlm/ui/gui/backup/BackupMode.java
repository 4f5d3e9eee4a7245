package com.soltevo.dlm.ui.gui.backup;

import com.soltevo.dlm.repository.processing.DatabaseOperationMode;

/**
 * How a backup treats the database, as the GUI names it.
 */
public enum BackupMode {
    AUTO,
    ONLINE,
    OFFLINE;

    /**
     * @param initial the mode a schedule stores: a DatabaseOperationMode name in any case (null
     *        or empty for AUTO)
     * @return its mode
     * @throws IllegalArgumentException for an unknown mode
     */
    public static BackupMode getModeFromInitial(String initial) {
        return valueOf(DatabaseOperationMode.fromString(initial).name());
    }
}

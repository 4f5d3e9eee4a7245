/*
 * Lists the six kinds of database file, stored by name in FileContainer, so renaming a constant
 * orphans stored rows; each test compares by identity.
 */
package com.soltevo.dlm.repository.database;

/**
 * The kind of a database file.
 */
public enum FileContainerType {
    DATA,
    TEMPORARY,
    CONTROL,
    REDO_LOG,
    ARCHIVED_LOG,
    PARAMETER;

    public boolean isParameter() {
        return this == PARAMETER;
    }

    public boolean isRedoLog() {
        return this == REDO_LOG;
    }

    public boolean isControl() {
        return this == CONTROL;
    }

    public boolean isTemporary() {
        return this == TEMPORARY;
    }
}

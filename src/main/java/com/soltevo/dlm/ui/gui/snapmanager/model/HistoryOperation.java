/*
 * One entry of a profile's operation history, kept with its profile and repository. Nothing is
 * cached, so every getter and toString read the entry as last refreshed.
 */
package com.soltevo.dlm.ui.gui.snapmanager.model;

import com.soltevo.dlm.repository.history.OperationHistory;

/**
 * An entry of a profile's operation history.
 */
public class HistoryOperation {

    private final OperationHistory entry;
    private final Profile profile;
    private final com.soltevo.dlm.repository.common.Repository repository;

    public HistoryOperation(OperationHistory entry, Profile profile, com.soltevo.dlm.repository.common.Repository repository) {
        this.entry = entry;
        this.profile = profile;
        this.repository = repository;
    }

    /**
     * This is the entry's own id, not the operation id that the history deletion menu collects.
     */
    public String getId() {
        return entry.getId();
    }

    /**
     * Reads the entry again.
     */
    public void refreshModelShallowWithInit() {
        repository.refresh(entry);
    }

    public OperationHistory getEntry() {
        return entry;
    }

    public Profile getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        // Uses the operation id when the label is null; a "Backup" entry with no label, operation
        // id op-7 and status DONE prints "Backup op-7 (DONE)".
        return entry.getOperationName() + " " + (entry.getLabel() != null ? entry.getLabel() : entry.getOperationId()) + " (" + entry
                .getStatus() + ")";
    }
}

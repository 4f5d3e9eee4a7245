/*
 * An operation of a profile, read from its cycle record. The constructor copies id, label, status
 * name and start date out of the cycle. refreshModelShallowWithInit reloads the cycle through the
 * repository and copies them again, so the getters show the values from the last read, not the
 * live cycle.
 */
package com.soltevo.dlm.ui.gui.snapmanager.model;

import java.util.Date;

import com.soltevo.dlm.repository.processing.OperationCycle;

/**
 * An operation of a profile as its record in the repository tells it.
 */
public class Operation {

    /**
     * Protected so subclasses can read cycle fields that are not cached here and refresh related
     * records.
     */
    protected final OperationCycle cycle;
    protected final com.soltevo.dlm.repository.common.Repository repository;
    private String id;
    private String label;
    private String status;
    private Date startDate;

    public Operation(OperationCycle cycle, com.soltevo.dlm.repository.common.Repository repository) {
        this.cycle = cycle;
        this.repository = repository;
        init();
    }

    private void init() {
        id = cycle.getId();
        label = cycle.getLabel();
        // Stored as the enum's name, or null when the cycle has no status.
        status = cycle.getStatus() == null ? null : cycle.getStatus().name();
        startDate = cycle.getStartDate();
    }

    /**
     * Reads the record again.
     */
    public void refreshModelShallowWithInit() {
        repository.refresh(cycle);
        // Without the second init, the getters would keep the values read before the refresh.
        init();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public String toString() {
        // The type is the cycle class's simple name minus "OperationCycle": a BackupOperationCycle
        // with label "nightly" and status DONE prints "Backup nightly (DONE)". With no label the
        // id is shown, and a null status prints "null".
        return cycle.getClass().getSimpleName().replace("OperationCycle", "") + " " + (label != null ? label : id) + " (" + status + ")";
    }
}

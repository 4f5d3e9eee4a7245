/*
 * Answers getArchivelogStructure in the common SnapManagerResult shape, so a caller reads the
 * inherited error fields alongside the destination list, the archive log mode and the database
 * state.
 */
package com.soltevo.dlm.api.soap;

import java.util.List;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The archive log layout of a target database: its destinations, its archive log mode and the
 * instance status.
 */
@Getter
@Setter
@NoArgsConstructor
public class ArchivelogStructureQueryResult extends SnapManagerResult {
    private List<ArchivelogDestination> archivelogDestinations;
    private String archivelogMode;
    private String databaseState;

    /**
     * Hands the four common fields to the superclass and stores the rest; the list is kept by
     * reference, not copied.
     */
    public ArchivelogStructureQueryResult(int errorCode, String errorString, List<String> logMessages, OperationId operationId,
            List<ArchivelogDestination> archivelogDestinations, String archivelogMode, String databaseState) {
        super(errorCode, errorString, logMessages, operationId);
        this.archivelogDestinations = archivelogDestinations;
        this.archivelogMode = archivelogMode;
        this.databaseState = databaseState;
    }
}

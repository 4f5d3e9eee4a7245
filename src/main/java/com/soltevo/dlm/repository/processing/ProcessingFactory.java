/*
 * Builds each kind of operation cycle, fills in its start date, repository schema version, status,
 * input profile version and release string, and hands it to the repository before returning it.
 * Three kinds go through their own constructors. The other five are made with no-argument
 * constructors and filled by init, which also records the local host name. Both paths end in save,
 * so callers get back the very object that was passed to the repository.
 */
package com.soltevo.dlm.repository.processing;

import java.util.Date;

import com.soltevo.common.util.Utils;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.profile.ProfileVersion;

/**
 * Creates operation cycles in a repository; each is stored as it is created.
 */
public class ProcessingFactory {

    /**
     * Shared by every factory method, but only save uses it.
     */
    private final Repository repository;

    public ProcessingFactory(Repository repository) {
        this.repository = repository;
    }

    public ManageOperationCycle newManageOperationCycleInstance(Date startDate, int repositoryVersion, ManageOperationType type,
            OperationCycleStatus status, ProfileVersion inputProfileVersion, String smoVersion) {
        // Built by its own constructor, so init's setters, including the host name, are not
        // applied on this path.
        return save(new ManageOperationCycle(startDate, repositoryVersion, type, status, inputProfileVersion, smoVersion));
    }

    public ProfileOperationCycle newProfileOperationCycleInstance(Date startDate, int repositoryVersion, OperationCycleStatus status,
            ProfileOperationType type, ProfileVersion inputProfileVersion, ProfileVersion outputProfileVersion, String smoVersion) {
        // This kind carries an output profile version as well as the input one, and takes its
        // operation type before them.
        return save(new ProfileOperationCycle(startDate, repositoryVersion, status, type, inputProfileVersion, outputProfileVersion,
                smoVersion));
    }

    public ArchivelogBackupConsolidateOperationCycle newArchivelogBackupConsolidateOperationCycleInstance(Date startDate,
            int repositoryVersion, OperationCycleStatus status, ProfileVersion inputProfileVersion, String smoVersion) {
        return save(new ArchivelogBackupConsolidateOperationCycle(startDate, repositoryVersion, status, inputProfileVersion, smoVersion));
    }

    public DatabaseBackupOperationCycle newDatabaseBackupOperationCycleInstance(Date startDate, int repositoryVersion,
            OperationCycleStatus status, ProfileVersion inputProfileVersion, String smoVersion) {
        // No-argument construction followed by init: the fields are set through setters instead of
        // a constructor.
        return init(new DatabaseBackupOperationCycle(), startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
    }

    public ArchivelogBackupOperationCycle newArchivelogBackupOperationCycleInstance(Date startDate, int repositoryVersion,
            OperationCycleStatus status, ProfileVersion inputProfileVersion, String smoVersion) {
        return init(new ArchivelogBackupOperationCycle(), startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
    }

    public ArchivelogPruneOperationCycle newArchivelogPruneOperationCycleInstance(Date startDate, int repositoryVersion,
            OperationCycleStatus status, ProfileVersion inputProfileVersion, String smoVersion) {
        return init(new ArchivelogPruneOperationCycle(), startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
    }

    public CloneOperationCycle newCloneOperationCycleInstance(Date startDate, int repositoryVersion, OperationCycleStatus status,
            ProfileVersion inputProfileVersion, String smoVersion) {
        return init(new CloneOperationCycle(), startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
    }

    public CloneSplitOperationCycle newCloneSplitOperationCycleInstance(Date startDate, int repositoryVersion, OperationCycleStatus status,
            ProfileVersion inputProfileVersion, String smoVersion) {
        return init(new CloneSplitOperationCycle(), startDate, repositoryVersion, status, inputProfileVersion, smoVersion);
    }

    /**
     * Fills a freshly made cycle and saves it. It is generic in T so each public method returns
     * its own subtype without a cast.
     */
    private <T extends OperationCycle> T init(T cycle, Date startDate, int repositoryVersion, OperationCycleStatus status,
            ProfileVersion inputProfileVersion, String smoVersion) {
        // All setters run before save, so the cycle is complete when the repository receives it.
        cycle.setStartDate(startDate);
        cycle.setRepositoryVersion(repositoryVersion);
        cycle.setStatus(status);
        cycle.setInputProfileVersion(inputProfileVersion);
        cycle.setSmoVersion(smoVersion);
        // The host is the machine this code runs on, read at creation time, not one passed by the
        // caller.
        cycle.setHostRunUpon(Utils.getLocalHostName());
        return save(cycle);
    }

    /**
     * Returns the argument itself, which lets each factory method save and return in one
     * expression.
     */
    private <T extends OperationCycle> T save(T cycle) {
        repository.save(cycle);
        return cycle;
    }
}

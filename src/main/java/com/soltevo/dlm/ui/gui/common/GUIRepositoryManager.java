package com.soltevo.dlm.ui.gui.common;

import java.util.List;

import com.soltevo.dlm.api.soap.common.UserCredentials;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.profile.Profile;

/**
 * What the GUI reads from one repository.
 */
public class GUIRepositoryManager {

    private final Repository repository;

    public GUIRepositoryManager(Repository repository) {
        this.repository = repository;
    }

    public List<Profile> queryAllProfilesSorted() {
        return repository.getSession().createQuery("from Profile p order by p.name", Profile.class).list();
    }

    /**
     * @param userCredentials the user asking
     * @return the profile of that name, or null
     */
    public Profile queryProfileByName(UserCredentials userCredentials, String name) {
        return repository.getRepositoryManager().queryProfile(name);
    }

    /**
     * @return the profile's backups, newest first
     */
    public List<BackupOperationCycle> queryBackupOperationCyclesByProfile(Profile profile) {
        return repository.getRepositoryManager().processingQuery.queryBackupOperationCycles(profile);
    }

    /**
     * @return the profile's operations of every kind, newest first
     */
    public List<OperationCycle> queryOperationCyclesByProfile(Profile profile) {
        return repository.getSession().createQuery("from OperationCycle c where c.inputProfileVersion.forProfile = :profile"
                + " order by c.startDate desc", OperationCycle.class).setParameter("profile", profile).list();
    }

    /**
     * @return the profile's history entries, newest first
     */
    public List<OperationHistory> queryOperationHistoryByProfile(Profile profile) {
        return repository.getSession().createQuery("from OperationHistory h where h.forProfile = :profile order by h.startDate desc",
                OperationHistory.class).setParameter("profile", profile).list();
    }
}

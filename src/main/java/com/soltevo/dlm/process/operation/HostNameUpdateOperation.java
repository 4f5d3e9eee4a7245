package com.soltevo.dlm.process.operation;

import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.profile.Profile;

/**
 * Moves a profile's records to the new host of its database: the operations that ran on the old
 * host count as run on the new one, so that the operations that must run where those ran (mount,
 * clone removal) run there.
 */
public class HostNameUpdateOperation {

    private final Repository repository;
    private final Profile profile;
    private final String newHostName;
    private final String oldHostName;

    public HostNameUpdateOperation(Repository repository, Profile profile, String newHostName, String oldHostName) {
        this.repository = repository;
        this.profile = profile;
        this.newHostName = newHostName;
        this.oldHostName = oldHostName;
    }

    /**
     * @param profileCycleId the profile update that changes the host, which ran where it ran
     */
    public void changeDatabaseHostName(String profileCycleId) {
        for (OperationCycle cycle : repository.getSession().createQuery("from OperationCycle c where c.inputProfileVersion.forProfile"
                + " = :profile and lower(c.hostRunUpon) = lower(:host) and c.id <> :cycle", OperationCycle.class).setParameter("profile", profile)
                .setParameter("host", oldHostName).setParameter("cycle", profileCycleId).list()) {
            cycle.setHostRunUpon(newHostName);
        }
        repository.autoCommit();
    }
}

/*
 * Deletes a profile's repository records after counting its backup cycles and the clone cycles
 * made from any of its versions. When either count is above zero the delete is refused unless it
 * is forced, and the message carries both counts.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Deletes a profile and its records; refused while it has backups or clones, unless forced. The
 * storage of its backups is left as it is.
 */
public class ProfileDeleteOperation extends NonOpCycleOperation<SnapManagerResult> {

    /**
     * When true, existing backups and clones do not block the delete.
     */
    private final boolean isForced;

    public ProfileDeleteOperation(SnapManagerSession snapManagerSession, String profileName, boolean isForced) {
        super(snapManagerSession, profileName);
        this.isForced = isForced;
    }

    @Override
    public void validate() {
    }

    @Override
    protected SnapManagerResult doExecute() {
        Profile profile = getProfile();
        int backups = getRepositoryManager().processingQuery.queryBackupOperationCycles(profile).size();
        // Counts the clone cycles whose input version belongs to this profile, from any of its
        // versions.
        long clones = getRepository().getSession().createQuery("select count(c) from CloneOperationCycle c where"
                + " c.inputProfileVersion.forProfile = :profile", Long.class).setParameter("profile", profile).uniqueResult();
        if ((backups > 0 || clones > 0) && !isForced) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_HAS_BACKUPS, profile.getName(),
                    backups, clones));
        }
        // Reached only when there are no backups or clones, or when the delete is forced.
        getRepositoryManager().deleteProfile(profile);
        // Code 0 with no further details.
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_DELETE_OPERATION_NAME);
    }
}

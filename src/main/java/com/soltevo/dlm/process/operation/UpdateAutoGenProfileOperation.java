/*
 * Links the profile created for a detached clone to that clone's profile, once two earlier
 * operations are confirmed. validate requires a detach, found by id in the clone's profile, that
 * is a DETACH_CLONE and succeeded. It also requires a profile operation, found by id in this
 * operation's profile. doExecute then leaves the linking to ProfileChainingOperation.chain.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.processing.ManageOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.ProfileOperationCycle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Chains the profile made for a detached clone to the clone's profile, as ProfileChainingOperation
 * does for a split one: the detach must have succeeded in the clone's profile.
 */
public class UpdateAutoGenProfileOperation extends NonOpCycleOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(UpdateAutoGenProfileOperation.class);

    private final String cloneProfileName;
    private final OperationId detachId;
    private final OperationId profileCreateId;

    public UpdateAutoGenProfileOperation(SnapManagerSession snapManagerSession, String newProfileName, String cloneProfileName,
            OperationId detachId, OperationId profileCreateId) {
        // The new profile becomes this operation's own profile, so getProfile in validate refers
        // to it.
        super(snapManagerSession, newProfileName);
        this.cloneProfileName = cloneProfileName;
        this.detachId = detachId;
        this.profileCreateId = profileCreateId;
    }

    @Override
    public void validate() {
        // The lookup goes by id alone within the clone's profile; a missing cycle fails there,
        // before the type and status are checked.
        ManageOperationCycle detach = lookupRequiredOperationCycle(ManageOperationCycle.class, detachId, null, ProfileChainingOperation
                .cloneProfile(this, cloneProfileName), null);
        // A different manage operation type and any status other than SUCCESS give the same error,
        // which names the id.
        if (detach.getManageOperationType() != ManageOperationType.DETACH_CLONE || detach.getStatus() != OperationCycleStatus.SUCCESS) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_UPDATE_AUTO_GEN_PROFILE_NOT_DETACH, detachId));
        }
        // Only the existence of this cycle matters; the returned cycle is not inspected.
        lookupRequiredOperationCycle(ProfileOperationCycle.class, profileCreateId, null, getProfile(), null);
    }

    @Override
    protected SnapManagerResult doExecute() {
        return ProfileChainingOperation.chain(this, cloneProfileName);
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_UPDATE_AUTO_GEN_PROFILE_OPERATION_NAME);
    }
}

/*
 * Chains the profile created for a split clone to the clone's profile. validate finds the clone's
 * profile, then the clone and split cycles in it by id or label. It requires the split to have
 * succeeded on that very clone and looks up the profile create cycle for the new profile.
 * doExecute then records the clone profile's name on the new profile and commits. cloneProfile and
 * chain are static and take any Operation, so other operations can run the same steps.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.Operation;
import com.soltevo.dlm.repository.processing.CloneOperationCycle;
import com.soltevo.dlm.repository.processing.CloneSplitOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.ProfileOperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Chains the profile made for a split clone to the clone's profile: the split must have succeeded
 * for that clone, and the new profile must be the one the profile create operation made; the new
 * profile is then marked as generated for the clone's profile. Both profiles are in the new
 * profile's repository.
 */
public class ProfileChainingOperation extends NonOpCycleOperation<SnapManagerResult> {

    private static final NALogger logger = NALogger.getLogger(ProfileChainingOperation.class);

    private final String cloneProfileName;
    private final String cloneLabel;
    private final OperationId cloneId;
    private final String splitLabel;
    private final OperationId splitId;
    private final OperationId profileCreateId;

    public ProfileChainingOperation(SnapManagerSession snapManagerSession, String newProfileName, String cloneProfileName, String cloneLabel,
            OperationId cloneId, String splitLabel, OperationId splitId, OperationId profileCreateId) {
        super(snapManagerSession, newProfileName);
        this.cloneProfileName = cloneProfileName;
        // Empty labels and ids become null before they reach the lookups.
        this.cloneLabel = Utils.isEmpty(cloneLabel) ? null : cloneLabel;
        this.cloneId = Utils.isEmpty(cloneId) ? null : cloneId;
        this.splitLabel = Utils.isEmpty(splitLabel) ? null : splitLabel;
        this.splitId = Utils.isEmpty(splitId) ? null : splitId;
        this.profileCreateId = profileCreateId;
    }

    @Override
    public void validate() {
        // The clone's profile is queried through this operation's repository manager, so it must
        // be in the new profile's repository.
        Profile cloneProfile = cloneProfile(this, cloneProfileName);
        CloneOperationCycle clone = lookupRequiredOperationCycle(CloneOperationCycle.class, cloneId, cloneLabel, cloneProfile, null);
        CloneSplitOperationCycle split = lookupRequiredOperationCycle(CloneSplitOperationCycle.class, splitId, splitLabel, cloneProfile, null);
        // The split's status must be exactly SUCCESS and its split clone must equal the named
        // clone. A successful split of another clone of the same profile is refused.
        if (split.getStatus() != OperationCycleStatus.SUCCESS || !clone.equals(split.getSplitClone())) {
            throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_PROFILE_CHAINING_SPLIT_NOT_DONE, split.getLabel(), clone
                    .getLabel()));
        }
        // Looked up against the new profile, not the clone's; the returned cycle is not kept.
        lookupRequiredOperationCycle(ProfileOperationCycle.class, profileCreateId, null, getProfile(), null);
    }

    @Override
    protected SnapManagerResult doExecute() {
        return chain(this, cloneProfileName);
    }

    /**
     * @throws OperationException when the repository holds no such profile
     */
    static Profile cloneProfile(Operation<?> operation, String cloneProfileName) {
        // Queried by name through the given operation's repository manager, not this class's own.
        Profile cloneProfile = operation.getRepositoryManager().queryProfile(cloneProfileName);
        if (cloneProfile == null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_PROFILE_NOT_FOUND, cloneProfileName));
        }
        return cloneProfile;
    }

    /**
     * Marks the operation's profile as generated for the clone's profile.
     */
    static SnapManagerResult chain(Operation<?> operation, String cloneProfileName) {
        // Stores the clone profile's name, not a reference to it, and commits before logging and
        // building the result.
        operation.getProfile().setAutoGenProfile(cloneProfileName);
        operation.getRepository().commit();
        logger.info(MsgKey.PROCESS_OPERATION_PROFILE_CHAINING_DONE, operation.getProfileName(), cloneProfileName);
        return new SnapManagerResult(0, null, null, operation.getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_CHAINING_OPERATION_NAME);
    }
}

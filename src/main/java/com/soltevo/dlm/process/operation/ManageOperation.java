/*
 * Base for operations that act on an existing operation cycle in the repository, picked by a label
 * or an operation id, with an optional scope and force flag. The constructors turn empty ids and
 * labels into null, so the validation helpers and lookups only see null or real values. validate()
 * rejects a label and id given together, and subclasses call validateLabelOrId() when one of them
 * is required. createOperationCycle() builds the ManageOperationCycle that records this run, and
 * getManageOpCycle() and lookupBackupOperationCycle() give subclasses typed access to it and to
 * the target backup.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.OpCycleOperation;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.ManageOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationType;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.utilities.GlobalContext;
import com.soltevo.dlm.utilities.SmoVersionInfo;

/**
 * ManageOperation is an abstract class defining the operation cycle, force flag, profile, label, and operation Id for the operations that
 * involve manipulating logical objects in the repository.
 * 
 * @param <T> a result structure concrete sub-class for an operation.
 */
public abstract class ManageOperation<T extends SnapManagerResult> extends OpCycleOperation<T> {
    private static final NALogger logger = NALogger.getLogger(ManageOperation.class);

    // force flag
    private boolean isForce;
    // target of the operation
    public String targetOperationLabel;
    /**
     * Null when no id was given (normalised by the constructor).
     */
    public OperationId targetOperationId;

    /**
     * Parsed from a string by the scope-taking constructor; stays null when the other constructor
     * is used.
     */
    protected DatabaseOperationScope scope;

    public ManageOperation(SnapManagerSession snapManagerSession, String profileName, String targetOperationLabel, OperationId targetOperationId,
            boolean isForce) {
        super(snapManagerSession, profileName);

        // Empty values become null so callers can treat absent and empty alike.
        if (Utils.isEmpty(targetOperationId)) {
            this.targetOperationId = null;
        } else {
            this.targetOperationId = targetOperationId;
        }

        if (Utils.isEmpty(targetOperationLabel)) {
            this.targetOperationLabel = null;
        } else {
            this.targetOperationLabel = targetOperationLabel;
        }

        this.isForce = isForce;
    }

    public ManageOperation(SnapManagerSession snapManagerSession, String profileName, String targetOperationLabel, String scope,
            OperationId targetOperationId, boolean isForce) {
        // Chains to the other constructor first, so id and label are normalised before the scope
        // is parsed.
        this(snapManagerSession, profileName, targetOperationLabel, targetOperationId, isForce);

        this.scope = DatabaseOperationScope.fromString(scope);
    }

    /**
     * validate that label and id are not both given
     */
    @Override
    public void validate() {
        // validate the absence of overlap between id and label
        validateNotLabelAndId();
    }

    private void validateNotLabelAndId() {
        ValidationUtils.validateNotLabelAndId(targetOperationLabel, targetOperationId);
    }

    /**
     * Requires one of label or id; subclasses that always target a single cycle call this after
     * validate().
     */
    protected void validateLabelOrId() {
        ValidationUtils.validateLabelOrId(targetOperationLabel, targetOperationId);
    }

    public abstract ManageOperationType getManageOperationType();

    @Override
    protected OperationCycle createOperationCycle() {
        // The new cycle starts as RUNNING and records the start date, this operation's type, the
        // profile's current version and the running software version.
        ManageOperationCycle opCycle = GlobalContext.getRepositoryFactory().processingFactory.newManageOperationCycleInstance(this.getStartDate(),
                320, this.getManageOperationType(), OperationCycleStatus.RUNNING, this.getProfile()
                        .getCurrentVersion(), SmoVersionInfo.CURRENT_VERSION.toString());
        // Copies the force flag so the repository shows whether the operation was forced.
        opCycle.setIsForced(this.isForce());

        return opCycle;
    }

    // for convenience
    public ManageOperationCycle getManageOpCycle() {
        // The cast relies on the cycle being the one built by createOperationCycle(), which always
        // creates a ManageOperationCycle.
        return (ManageOperationCycle) super.getOperationCycle();
    }

    public boolean isForce() {
        return isForce;
    }

    public OperationId getTargetOperationId() {
        return targetOperationId;
    }

    public String getTargetOperationLabel() {
        return targetOperationLabel;
    }

    public DatabaseOperationScope getScope() {
        return scope;
    }

    public void setScope(DatabaseOperationScope scope) {
        this.scope = scope;
    }

    protected BackupOperationCycle lookupBackupOperationCycle() {
        // Looks up the backup by id or label, limited to this profile and scope; the lookup is
        // "required", so a missing match does not return quietly.
        return lookupRequiredOperationCycle(BackupOperationCycle.class, targetOperationId, targetOperationLabel, getProfile(), scope);
    }
}

package com.soltevo.dlm.process.operation;

import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.ManageOperationCycle;
import com.soltevo.snapfile.api.ConnectionInfo;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

/**
 * Shows one record of a profile, named by its label or id.
 *
 * @param <T> the result
 */
public abstract class ShowOperation<T> extends NonOpCycleOperation<T> {

    protected final String label;
    protected final OperationId id;

    protected ShowOperation(SnapManagerSession snapManagerSession, String profileName, String label, OperationId id) {
        super(snapManagerSession, profileName);
        this.label = Utils.isEmpty(label) ? null : label;
        this.id = Utils.isEmpty(id) ? null : id;
    }

    @Override
    public void validate() {
        ValidationUtils.validateLabelOrId(label, id);
        ValidationUtils.validateNotLabelAndId(label, id);
    }

    /**
     * @return where the backup's active mount connected it, or null when it is not mounted
     */
    public static ConnectionInfo getConnectionInfo(BackupOperationCycle backup, SnapFileArtifactInspector inspector) {
        ManageOperationCycle mount = backup.getActiveMountedBy();
        return mount == null || mount.getConnection() == null ? null : inspector.inspectConnection(mount.getConnection().getTypedArtifact());
    }
}

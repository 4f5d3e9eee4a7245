/*
 * Lists, as readable lines, the storage objects an operation cycle refers to. doExecute looks up
 * the cycle by label or id. For a backup with a snapshot group, it asks the injected
 * SnapFileArtifactInspector for each snapshot and whether a secondary copy exists. For any cycle
 * with a connection, it adds one line per mounted volume and directory. A cycle with neither gives
 * an empty list.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.GetArtifactsResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;
import com.soltevo.snapfile.api.SnapPointGroupArtifact;
import com.soltevo.snapfile.api.SnapPointInfo;

/**
 * Tells what an operation left on the storage: the snapshots of a backup (on primary storage, and
 * its secondary copy) and the volumes a mount or clone connected.
 */
public class GetArtifactsOperation extends ShowOperation<GetArtifactsResult> {

    /**
     * Set by Spring's field injection. Only the backup branch of doExecute uses it.
     */
    @Autowired
    private SnapFileArtifactInspector snapFileArtifactInspector;

    public GetArtifactsOperation(SnapManagerSession snapManagerSession, String profileName, String label, OperationId operationId) {
        super(snapManagerSession, profileName, label, operationId);
    }

    @Override
    protected GetArtifactsResult doExecute() {
        // id and label are the values handed to the ShowOperation constructor.
        // OperationCycle.class lets any kind of cycle match.
        OperationCycle cycle = lookupRequiredOperationCycle(OperationCycle.class, id, label, getProfile(), null);
        GetArtifactsResult result = new GetArtifactsResult();
        result.setOperationId(getOperationId());
        result.setArtifacts(new ArrayList<String>());
        // A backup without a snapshot group skips the snapshot lines and goes on to the connection
        // check.
        if (cycle instanceof BackupOperationCycle && ((BackupOperationCycle) cycle).getSnapPointGroup() != null) {
            SnapPointGroupArtifact group = ((BackupOperationCycle) cycle).getSnapPointGroup().getTypedArtifact();
            for (SnapPointInfo snapPoint : snapFileArtifactInspector.inspectSnapPointGroup(group).getSnapPointInfos()) {
                result.getArtifacts().add("snapshot " + snapPoint.getSnapshot().getName() + " of " + snapPoint.getSnapshot().getVolume()
                        .getAbsoluteIdentifier());
            }
            // When the inspector reports the group with the true flag, one line is added per
            // volume of the group, naming the group rather than each snapshot.
            if (snapFileArtifactInspector.exists(group, true)) {
                group.getVolumes().forEach(volume -> result.getArtifacts().add("secondary copy of snapshot " + group.getName() + " of " + volume));
            }
        }
        // This check is separate from the backup branch, so a backup with a connection gives both
        // snapshot and connection lines.
        if (cycle.getConnection() != null) {
            cycle.getConnection().getTypedArtifact().getMountPoints().forEach((volume, directory) -> result.getArtifacts().add("connection of "
                    + volume + " at " + directory));
        }
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_GET_ARTIFACTS_OPERATION_NAME);
    }
}

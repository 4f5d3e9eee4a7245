/*
 * Renames a storage controller on the storage side first, then rewrites the repository's records
 * that name it. The snapshot groups, connections and connect mappings are rewritten only after the
 * storage rename succeeds. Each set is loaded by a query over all its rows and changed in place.
 * Auto commit is off during the rewrite, so all the changes are committed together when the
 * previous mode is restored.
 */
package com.soltevo.dlm.process.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.repository.host.ConnectMappingsContainer;
import com.soltevo.dlm.repository.host.Connection;
import com.soltevo.dlm.repository.host.SnapPointGroup;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;
import com.soltevo.snapfile.api.StorageException;

/**
 * Renames a storage controller, and with it the repository's records of the snapshots, connections
 * and connect mappings on it.
 */
public class StorageControllerRenameOperation extends NonOpCycleOperation<SnapManagerResult> {

    private final String oldName;
    private final String newName;

    @Autowired
    private SnapFileService snapFileService;

    public StorageControllerRenameOperation(SnapManagerSession snapManagerSession, String profileName, String oldStorageName,
            String newStorageName) {
        super(snapManagerSession, profileName);
        this.oldName = oldStorageName;
        this.newName = newStorageName;
    }

    @Override
    public void validate() {
        ValidationUtils.assertFieldNotEmpty(oldName, "storage");
        ValidationUtils.assertFieldNotEmpty(newName, "new storage");
    }

    @Override
    protected SnapManagerResult doExecute() {
        try {
            // A storage failure ends the operation here, before any repository record has been
            // touched.
            snapFileService.renameController(oldName, newName);
        } catch (StorageException e) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_STORAGE_RENAME_FAILED, oldName, newName,
                    e.getMessage()), e);
        }
        // Turning auto commit off holds the changes of all three loops in one pending transaction.
        // restorePreviousAutoCommit in the finally block commits them when the mode before this
        // call was auto commit.
        getRepository().setAutoCommit(false);
        try {
            for (SnapPointGroup group : getRepository().getSession().createQuery("from SnapPointGroup", SnapPointGroup.class).list()) {
                // The groups are loaded records, so setting the new opaque value is enough to
                // change them; no save call follows.
                group.setOpaque(group.getTypedArtifact().withController(oldName, newName).getOpaque());
            }
            for (Connection connection : getRepository().getSession().createQuery("from Connection", Connection.class).list()) {
                connection.setOpaque(connection.getTypedArtifact().withController(oldName, newName).getOpaque());
            }
            for (ConnectMappingsContainer mappings : getRepository().getSession().createQuery("from ConnectMappingsContainer",
                    ConnectMappingsContainer.class).list()) {
                // Example: with oldName "ctl1" and newName "ctl2", a mappings line "ctl1:/vol/a"
                // becomes "ctl2:/vol/a". (?m) lets ^ match at the start of every line, and
                // Pattern.quote makes a name such as "ctl.1" match only literally, never "ctlX1".
                mappings.setConnectMappingsXml(mappings.getConnectMappingsXml().replaceAll("(?m)^" + java.util.regex.Pattern.quote(oldName + ":"),
                        newName + ":"));
            }
        } finally {
            getRepository().restorePreviousAutoCommit();
        }
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_STORAGE_RENAME_OPERATION_NAME);
    }
}

/*
 * Opens a session on the profile's target database, reads its files live through ProfileMapper,
 * and pairs each file name with the storage volume that SnapFileService.volumeOf gives for it.
 * Data files come first, tablespace by tablespace, followed by control files, online redo logs and
 * archived logs.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.DatabaseInfo;
import com.soltevo.dlm.api.soap.FileInfo;
import com.soltevo.dlm.api.soap.ProfileMapInfo;
import com.soltevo.dlm.api.soap.TablespaceInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Tells in which storage volume each file of the profile's target database lies: data files,
 * control files, online logs and archived logs; a file off the snapshot storage has none.
 */
public class ProfileMapOperation extends NonOpCycleOperation<ProfileMapInfo> {

    public ProfileMapOperation(SnapManagerSession snapManagerSession, String profileName) {
        super(snapManagerSession, profileName);
    }

    @Override
    public void validate() {
    }

    @Override
    public void assertRunnableOnLocalhost() {
        assertTargetDbIsOnLocalhost();
    }

    @Override
    protected ProfileMapInfo doExecute() {
        DatabaseSession session = getSessionManager().openDatabaseSession(getProfile());
        session.initializeTargetDatabase(false);
        // A null recorded database makes the mapper query the live instance.
        DatabaseInfo database = ProfileMapper.createDatabaseInfo(null, session);
        List<FileInfo> files = new ArrayList<FileInfo>();
        for (TablespaceInfo tablespace : database.getTablespaces()) {
            tablespace.getDatafiles().forEach(datafile -> files.add(mapped(datafile.getName())));
        }
        // The three kinds are added in this fixed order after the data files.
        for (List<FileInfo> kind : List.of(database.getControlFiles(), database.getOnlineRedoLogs(), database.getArchiveLogs())) {
            kind.forEach(file -> files.add(mapped(file.getName())));
        }
        ProfileMapInfo map = new ProfileMapInfo();
        map.setOperationId(getOperationId());
        map.setFiles(files);
        return map;
    }

    private static FileInfo mapped(String name) {
        FileInfo file = new FileInfo();
        file.setName(name);
        file.setStorageVolume(SnapFileService.volumeOf(name));
        return file;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_MAP_OPERATION_NAME);
    }
}

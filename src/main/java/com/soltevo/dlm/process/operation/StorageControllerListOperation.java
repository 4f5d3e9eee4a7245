/*
 * On the first call, opens a database session for the profile and gathers the names of all
 * datafiles, control files, online redo logs and archive logs. Each name is mapped to its volume,
 * and the distinct controller parts are kept in sorted order. That iterator is held on the
 * instance, so later calls on the same instance return the following pages through nextPage until
 * moreResults is false.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.DatabaseInfo;
import com.soltevo.dlm.api.soap.FileInfo;
import com.soltevo.dlm.api.soap.StorageControllerListResult;
import com.soltevo.dlm.api.soap.TablespaceInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.ListOperation;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileService;

/**
 * Lists the storage controllers that hold the files of a profile's database, page by page.
 */
public class StorageControllerListOperation extends ListOperation<StorageControllerListResult> {

    /**
     * Null until the first doExecute; after that it is the page cursor shared by all later calls.
     */
    private Iterator<String> controllers;

    public StorageControllerListOperation(SnapManagerSession snapManagerSession, String profileName, int maxElementsToReturn) {
        super(snapManagerSession, maxElementsToReturn, profileName);
    }

    @Override
    protected StorageControllerListResult doExecute() {
        if (controllers == null) {
            DatabaseSession session = getSessionManager().openDatabaseSession(getProfile());
            // Called with false before the database description is read from the session.
            session.initializeTargetDatabase(false);
            DatabaseInfo database = ProfileMapper.createDatabaseInfo(null, session);
            List<String> files = new ArrayList<String>();
            for (TablespaceInfo tablespace : database.getTablespaces()) {
                tablespace.getDatafiles().forEach(datafile -> files.add(datafile.getName()));
            }
            for (List<FileInfo> kind : List.of(database.getControlFiles(), database.getOnlineRedoLogs(), database.getArchiveLogs())) {
                kind.forEach(file -> files.add(file.getName()));
            }
            // TreeSet removes duplicates and sorts the names, so many files on one controller
            // yield one entry.
            TreeSet<String> names = new TreeSet<String>();
            for (String file : files) {
                // Files whose volume resolves to null are skipped.
                String volume = SnapFileService.volumeOf(file);
                if (volume != null) {
                    // Only the part before the first colon is kept, so a volume written as a:b
                    // gives a.
                    names.add(volume.split(":")[0]);
                }
            }
            controllers = names.iterator();
        }
        StorageControllerListResult result = new StorageControllerListResult();
        result.setOperationId(getOperationId());
        result.setStorageControllers(nextPage(controllers));
        // Checked after the page is taken, so it is false once the last name has been returned.
        result.setMoreResults(controllers.hasNext());
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_STORAGE_LIST_OPERATION_NAME);
    }
}

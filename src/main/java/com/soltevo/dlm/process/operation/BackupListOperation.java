/*
 * Lists a profile's backups page by page across repeated calls on the same instance. The first
 * doExecute loads only the backup operation ids, either for a DATA, LOGS or FULL scope or
 * unfiltered, and keeps an iterator over them. Each call then resolves up to the page size of ids
 * into full operation cycles and turns each into a BackupInfo. In verbose mode it also adds
 * protection state and SCN ranges taken from the archived logs. The iterator is the shared state
 * between calls and decides whether more results remain. When configured, the repository session
 * is committed and cleared after each page so loaded cycles do not pile up.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.BackupInfo;
import com.soltevo.dlm.api.soap.BackupListResult;
import com.soltevo.dlm.api.soap.BackupLocationInfo;
import com.soltevo.dlm.api.soap.DatabaseInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.ListOperation;
import com.soltevo.dlm.repository.database.ArchivedLogFileContainer;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.BackupLocation;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * List backup operation. The operation loads the ids of the backup operations on first use, paginates the results, 
 * builds the backup info result and 
 * clears the repository cache after each call when configured to do so.    
 *
 */
public class BackupListOperation extends ListOperation<BackupListResult> {
    private static final NALogger logger = NALogger.getLogger(BackupListOperation.class);

    // -----------------------------------------------------------------------//
    // Data Members
    // -----------------------------------------------------------------------//
    protected boolean                          isInitialized;
    protected List<OperationId>                backups;
    /**
     * Shared position between calls; it is null until initialize runs.
     */
    protected Iterator<OperationId>            backupIterator;
    private final boolean                      isVerbose;
    @Autowired
    private BackupDatasetUtils                 backupDatasetUtils;
    /**
     * May be null or a value other than DATA, LOGS or FULL, in which case loadBackups lists every
     * backup of the profile.
     */
    private DatabaseOperationScope             scope;

    // -----------------------------------------------------------------------//
    // Constructors
    // -----------------------------------------------------------------------//
    public BackupListOperation(SnapManagerSession snapManagerSession, String profileName, int maxPerCall, String scope, boolean isVerbose) {
        super(snapManagerSession, maxPerCall, profileName);
        this.isVerbose = isVerbose;
        this.scope = DatabaseOperationScope.fromString(scope);
    }

    /**
     * Valid only after the first doExecute has initialized the iterator; before that the iterator
     * is null.
     */
    public boolean isMoreResults() {
        return backupIterator.hasNext();
    }

    @Override
    protected BackupListResult doExecute() {

        // load the backups on the first call
        if (!isInitialized) {
            initialize();
        }

        List<BackupInfo> backupsForIteration = new ArrayList<BackupInfo>();

        // Fills at most one page. With 25 backups and a page size of 10, successive calls return
        // 10, 10 and 5 entries, reporting more results as true, true and false.
        while (isMoreResults() && backupsForIteration.size() < getMaxElementsToReturn()) {

            // Only ids are held between calls, so each cycle is fetched fresh here and fails if
            // the id no longer resolves.
            BackupOperationCycle boc = lookupRequiredOperationCycle(BackupOperationCycle.class, this.backupIterator.next());

            // add an instance of the repository
            boc.setRepository(getRepository());

            BackupInfo bi = createBasicBackupInfo(this.backupDatasetUtils, getOperationId(), boc, this.isVerbose);

            if (isVerbose) {
                setSCNInfos(boc, bi);
            }

            backupsForIteration.add(bi);
        }
        
        // Commit first so pending changes are not lost, then clear the session cache; this is safe
        // across pages because the next page looks cycles up again by id.
        if(ConfigManager.getConfigManager().getConfigAsBoolean(ConfigManager.ConfigEnum.BACKUPLIST_OP_CLEAR_CACHE)) {
            getRepository().autoCommit();
            getRepository().clear();
        }

        return new BackupListResult(0, null, new ArrayList<>(), getOperationId(), isMoreResults(), backupsForIteration);
    }

    protected void initialize() {
        // Guards against loading the list twice, which would reset the iterator and repeat pages.
        Assert.isTrue(!this.isInitialized);
        this.isInitialized = true;
        loadBackups();
    }

    /**
     * Static so other operations can build the same summary; it copies the cycle's fields, mapping
     * a null recovery status to an empty string.
     */
    protected static BackupInfo createBasicBackupInfo(BackupDatasetUtils backupDatasetUtils, OperationId oid, BackupOperationCycle backupOperationCycle, boolean isVerbose) {
        BackupInfo backupInfo = new BackupInfo();
        backupInfo.setOperationId(oid);
        backupInfo.setBackupOperationId(new OperationId(backupOperationCycle.getId()));
        backupInfo.setOperationStatus(backupOperationCycle.getOperationStatus());
        backupInfo.setLabel(backupOperationCycle.getLabel());
        backupInfo.setComment(backupOperationCycle.getComments());
        backupInfo.setRetentionClass(backupOperationCycle.getRetentionClass());
        backupInfo.setStartDate(Utils.calendarFromDate(backupOperationCycle.getStartDate()));
        backupInfo.setScope(backupOperationCycle.getScope().getName());
        backupInfo.setOnline(backupOperationCycle.getBackupMode().isOnline());
        backupInfo.setFree(backupOperationCycle.getIsFree());
        backupInfo.setRecoveryStatus((backupOperationCycle.getRecoveryStatus() != null ? backupOperationCycle.getRecoveryStatus().toString() : ""));
        backupInfo.setHotBackup(backupOperationCycle.getIsHotBackup());

        // The refresh must come before reading the protection state, so that the reported state
        // reflects the refreshed repository entry.
        if (isVerbose) {
            backupDatasetUtils.refreshBackupInRepository(backupOperationCycle);
            backupInfo.setProtectionState(backupOperationCycle.getProtectionState().toLocalizedString());
        }
        // The schedule name is looked up only when the backup has a schedule and scheduling is
        // enabled in the configuration; otherwise it stays unset.
        if (backupOperationCycle.getSchedule() != null && ConfigManager.getConfigManager().getConfigAsBoolean(ConfigManager.ConfigEnum.SCHEDULE_ENABLED)) {
            String scheduleName = SchedulerPersistence.getInstance().getScheduleName(backupOperationCycle.getInputProfileVersion().getForProfile(), backupOperationCycle.getSchedule());
            backupInfo.setScheduleName(scheduleName);
        }
        return backupInfo;
    }

    private void setSCNInfos(BackupOperationCycle backupOperationCycle, BackupInfo backupInfo) {
        DatabaseInstanceContainer database = backupOperationCycle.getDatabaseInstanceContainer();
        DatabaseInfo databaseInfo = new DatabaseInfo();
        backupInfo.setDatabaseInfo(databaseInfo);

        // The empty DatabaseInfo is attached before this check, so a verbose entry always carries
        // one, with null SCN fields when there is no database.
        if (null == database) {
            return;
        }
        Set<ArchivedLogFileContainer> archivedLogFileContainerSet = database.filesSet(FileContainerType.ARCHIVED_LOG);

        // Each archived log adds its first and next change numbers. For logs spanning 100 to 150
        // and 150 to 220, the sorted list is 100, 150, 150, 220, which gives a log start of 100
        // and a log end of 220.
        List<Long> changeNoInfos = getChangeNosFromAllLogFiles(archivedLogFileContainerSet);
        Collections.sort(changeNoInfos);
        databaseInfo.setCheckpointScn((null != database.getCheckpointScn()) ? database.getCheckpointScn() : null);
        databaseInfo.setEndBackupScn((null != database.getEndBackupScn()) ? database.getEndBackupScn() : null);
        // With no archived logs the list is empty, and both log SCN fields stay null.
        databaseInfo.setLogStartSCN((!changeNoInfos.isEmpty()) ? changeNoInfos.get(0) : null);
        databaseInfo.setLogEndSCN((!changeNoInfos.isEmpty()) ? changeNoInfos.get(changeNoInfos.size() - 1) : null);
    }

    /**
     * Returns two entries per log in set iteration order, including duplicates where logs meet;
     * the caller does the sorting.
     */
    private List<Long> getChangeNosFromAllLogFiles(Set<ArchivedLogFileContainer> archivedLogFileContainerSet) {
        List<Long> changeNoInfos = new ArrayList<Long>();

        for (ArchivedLogFileContainer archivelogFileContainer : archivedLogFileContainerSet) {
            changeNoInfos.add(archivelogFileContainer.getFirstChangeNumber());
            changeNoInfos.add(archivelogFileContainer.getNextChangeNumber());
        }

        return changeNoInfos;
    }

    /**
     * Skips primary locations, so the result holds only the secondary copies' ids and node names
     * and is empty when a backup exists only on primary storage.
     */
    public static List<BackupLocationInfo> createBackupLocationsInfos(BackupDatasetUtils backupUtils, BackupOperationCycle backupOperationCycle) {
        List<BackupLocation> backupLocations = backupUtils.getBackupLocations(backupOperationCycle);

        List<BackupLocationInfo> backupLocationInfos = new ArrayList<BackupLocationInfo>();

        for (BackupLocation backupLocation : backupLocations) {
            if (!backupLocation.isPrimary()) {
                BackupLocationInfo backupLocationInfo = new BackupLocationInfo();
                backupLocationInfo.setBackupCopyId(backupLocation.getBackupCopyId());
                backupLocationInfo.setNodeName(backupLocation.getNodeName());
                backupLocationInfos.add(backupLocationInfo);
            }
        }
        return backupLocationInfos;
    }

    private void loadBackups() {
        // Only these three scopes trigger a filtered query; any other value lists all backups of
        // the profile.
        if (DatabaseOperationScope.DATA.equals(scope) || DatabaseOperationScope.LOGS.equals(scope) || DatabaseOperationScope.FULL.equals(scope)) {
            // Cycles are reduced to ids at once, so the whole list is held cheaply and resolved
            // page by page.
            this.backups = Utils.opcycleToOpId(loadBackupsFromRepoForScope());
        } else {
            this.backups = Utils.opcycleToOpId(loadBackupsFromRepo());
        }
        this.backupIterator = this.backups.iterator();
    }

    protected List<BackupOperationCycle> loadBackupsFromRepo() {
        return getRepository().getRepositoryManager().processingQuery.queryBackupOperationCycles(getProfile());
    }

    protected List<BackupOperationCycle> loadBackupsFromRepoForScope() {
        // For a data scope the second argument becomes PARTIAL while the third keeps the original
        // scope; other scopes pass the same value for both.
        return getRepository().getRepositoryManager().processingQuery.queryBackupOperationCycles(getProfile(), scope.isData() ? DatabaseOperationScope.PARTIAL : scope, scope);
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_MANAGE_LIST_OPERATION_NAME);
    }

	@Override
	protected boolean wantsRepository() {
		// Returning true makes a repository available to this operation, which getRepository
		// relies on in doExecute.
		return true;
	}



	/**
	 * Intentionally empty, so listing is never refused on either the local or a remote node.
	 */
	public void assertRunnableOnLocalhost() throws RemoteException {
		/* Runnable on the local and remote nodes.
		 */
	}

    private <S extends OperationCycle> S lookupRequiredOperationCycle(Class<S> opCycleClass, OperationId operationId) {
	// The null third argument and the current profile are passed through unchanged to the
	// repository manager's lookup.
	return getRepositoryManager().lookupRequiredOperationCycle(opCycleClass, operationId, null, getProfile());
    }
}

/*
 * Frees duplicate archivelog backups for a profile and records them in a new consolidation
 * operation cycle. createOperationCycle must run before doExecute: it builds the consolidation
 * cycle and, for a scheduled run, takes the force flag from the schedule. doExecute first
 * refreshes successful, unfreed, NOT_PROTECTED logs-only backups. It then opens database and host
 * sessions, raising the local instance to at least MOUNTED when forced. Finally it queries the
 * repository for duplicate backups, adds each to the cycle and hands them to a single BackupFreer.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.util.StringUtils;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.ScheduledBackupCreateOperation;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.common.java.util.IteratorIterable;
import com.soltevo.dlm.process.common.OpCycleOperation;
import com.soltevo.dlm.repository.common.RepositoryManager;
import com.soltevo.dlm.repository.processing.ArchivelogBackupConsolidateOperationCycle;
import com.soltevo.dlm.repository.processing.ArchivelogBackupOperationCycle;
import com.soltevo.dlm.repository.processing.ArchivelogPruneOperationCycle;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.ProtectionState;
import com.soltevo.dlm.services.common.SessionManager;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.GlobalContext;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersionInfo;
import com.soltevo.oracle.common.OracleState;
import com.soltevo.oracle.database.DatabaseStateTarget;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ArchivelogConsolidateOperation extends OpCycleOperation<SnapManagerResult> {
    private static final NALogger logger = NALogger.getLogger(ArchivelogConsolidateOperation.class);

    private OperationCycle opCycle;
    private ArchivelogPruneOperationCycle archivelogsPruneOperationCycle;
    private ArchivelogBackupConsolidateOperationCycle archivelogBackupConsolidateOperationCycle;
    private ArchivelogBackupOperationCycle archivelogBackupOperationCycle;

    private DatabaseSession databaseSession;

    private String parentLabel;
    private OperationId parentId;
    /**
     * Set by the first constructor and overwritten by createOperationCycle when a schedule name is
     * present, so a scheduled run always uses the schedule's force flag.
     */
    private boolean isForced;
    private String scheduleName;// null unless run from a schedule

    @Autowired
    private SnapFileArtifactInspector snapFileArtifactInspector;

    @Autowired
    private ProfileDatasetUtils profileDatasetUtils;

    @Autowired
    private BackupDatasetUtils backupDatasetUtils;

    /**
     * Constructor
     * 
     * @param snapManagerSession
     * @param profileName
     * @param operationId
     * @param isForced
     */
    public ArchivelogConsolidateOperation(SnapManagerSession snapManagerSession, String profileName, OperationId operationId,
	    boolean isForced) {
	super(snapManagerSession, profileName);
	this.parentId = operationId;
	this.isForced = isForced;
    }

    /**
     * Scheduled archivelog backup consolidate operation
     * 
     * @param snapManagerSession
     * @param profileName
     * @param scheduleName
     */
    public ArchivelogConsolidateOperation(final SnapManagerSession snapManagerSession, final String profileName,
	    final String scheduleName) {
	super(snapManagerSession, profileName);
	this.scheduleName = scheduleName;
    }

    @Override
    public void validate() {

    }

    @Override
    public SnapManagerResult doExecute() {
	// Any failure, including from the refresh, session setup or freeing, is printed and rethrown
	// as OperationException, so a good result is returned only when every step completed.
	try {
	    logger.internal("backupDatasetUtils: " + backupDatasetUtils);
	    // The refresh is skipped when the field was not injected; consolidation still runs, but
	    // against repository protection states that were not refreshed.
	    if (backupDatasetUtils != null) {
		refreshNotProtectedAndNotFreedArchivelogBackups();
	    }
	    databaseSession = this.getSessionManager().openDatabaseSession(getProfile());
	    databaseSession.initializeTargetDatabase(false);

	    if (isForced) {
		// Done only for forced runs, after initializeTargetDatabase, so an instance below MOUNTED
		// is brought up rather than left as found.
		databaseSession.getTargetOracleDatabase().transitionLocalInstanceState(OracleState.MOUNTED, DatabaseStateTarget.AT_OR_ABOVE);
	    }
	    // open a hostSession if not available
	    if (this.getSessionManager().getHostSession() == null) {
		this.getSessionManager().openHostSession(getProfile());
	    }
	    // Consolidate archivelogs by freeing the duplicate backups
	    consolidateArchivelogs();

	} catch (Exception e) {
	    e.printStackTrace();
	    throw new OperationException(e);
	}
	return constructGoodResult();
    }

    // Refresh all NOT_PROTECTED backups before trying to free duplicates
    public void refreshNotProtectedAndNotFreedArchivelogBackups() {
	// Only NOT_PROTECTED backups are selected, together with SUCCESS status and isFree false, so
	// freed, failed or already protected backups are never refreshed.
	Set<ProtectionState> protectionStates = new HashSet<ProtectionState>();
	boolean isFree = false;
	boolean includeBackupsTakenWithDatabaseBackup = false;
	protectionStates.add(ProtectionState.NOT_PROTECTED);

	List<BackupOperationCycle> archivelogBackupOperationCycles = getProfile().getRepository().getRepositoryManager().processingQuery
		.queryLogsOnlyBackupOperationCycles(getProfile(), OperationCycleStatus.SUCCESS, isFree, false, protectionStates);

	logger.internal("Backups for Refresh: " + archivelogBackupOperationCycles);
	if (archivelogBackupOperationCycles != null) {
	    logger.internal("Backups size for Refresh: " + archivelogBackupOperationCycles.size());
	}
	List<OperationId> backups = Utils.opcycleToOpId(archivelogBackupOperationCycles);
	// Each backup is reloaded by id from the cycles the query returned before refreshing; a
	// missing id fails the whole operation through the required lookup.
	for (OperationId backup : backups) {
	    BackupOperationCycle backupOperationCycle = lookupRequiredOperationCycle(BackupOperationCycle.class, backup);
	    backupDatasetUtils.refreshBackupInRepository(backupOperationCycle);
	    // Evicting after each refresh keeps the repository from holding every refreshed cycle at
	    // once when many backups match.
	    backupOperationCycle.getRepository().evict(backupOperationCycle);
	}
    }

    /**
     * lookup an opcycle by id and throw an exception if not found
     * 
     * @param opCycleClass
     * @param operationId
     * @return found opcycle
     */
    private <S extends OperationCycle> S lookupRequiredOperationCycle(Class<S> opCycleClass, OperationId operationId) {
	// The null argument and the current profile are passed straight to the repository manager's
	// required lookup, which scopes it to this profile.
	return this.getRepositoryManager().lookupRequiredOperationCycle(opCycleClass, operationId, null, this.getProfile());
    }

    private void clearCache() {
	try {
	    // Commits pending repository work before clearing, so changes are written rather than
	    // dropped; the clear happens only when the config flag is true, and any exception is
	    // logged and swallowed.
	    if (GlobalContext.getConfigManager().getConfigAsBoolean(ConfigManager.ConfigEnum.BACKUP_CONSOLIDATE_OP_CLEAR_CACHE)) {
		getRepositoryManager().repository.autoCommit();
		getRepositoryManager().repository.clear();
	    }

	} catch (Exception e) {
	    logger.internal("Exception during clear Cache process");
	}
    }

    /**
     * Consolidates archivelogs by freeing duplicate backups
     */
    private void consolidateArchivelogs() {

	List<ArchivelogBackupOperationCycle> duplicateArchivelogBackups = getDuplicateArchivelogBackups();

	// Covers the null return from getDuplicateArchivelogBackups when no duplicates exist, so the
	// cycle records nothing and no freer is created.
	if (Utils.isEmpty(duplicateArchivelogBackups)) {
	    logger.info(MsgKey.PROCESS_OPERATION_ARCHIVELOGS_BACKUP_CONSOLDIATE_NO_DUPLICATE_BACKUPS);
	    return;
	}
	// update the structure of freed backups in repository
	for (Iterator<ArchivelogBackupOperationCycle> duplicateBackupsIterator = duplicateArchivelogBackups.iterator(); duplicateBackupsIterator
		.hasNext();) {
	    ArchivelogBackupOperationCycle opcycle = duplicateBackupsIterator.next();
	    logger.internal("Backup : " + opcycle.getLabel() + " ProtectionState:  " + opcycle.getProtectionState());

	    // Each backup is added to the consolidation cycle before any is freed, so the cycle lists
	    // the whole batch even if freeing stops partway.
	    archivelogBackupConsolidateOperationCycle.addBackupsFreedForConsolidation(opcycle);
	}
	// A fresh iterator is required because the loop above has already used up the first one.
	freeArchiveLogBackups(duplicateArchivelogBackups.iterator(), this.getSessionManager(), snapFileArtifactInspector, profileDatasetUtils);

    }

    /**
     * get duplicate archivelog backups
     * 
     * @return the duplicate archivelog backups, or null if there are none
     */
    private List<ArchivelogBackupOperationCycle> getDuplicateArchivelogBackups() {
	List<ArchivelogBackupOperationCycle> duplicateArchivelogBackups = null;

	// get a list of duplicate archivelog backups ids and log them
	RepositoryManager manager = new RepositoryManager(getProfile().getRepository());

	// Each key is a backup id to be freed, logged with its set of related ids; only the key set is
	// used to load the backups.
	Map<String, Set<String>> duplicateArchivelogBackupIdMap =
		manager.processingQuery.queryDuplicateArchivelogsBackupIds(this.getProfile());

	if (Utils.isEmpty(duplicateArchivelogBackupIdMap)) {
	    return null;
	}

	for (String duplicateArchivelogBackup : duplicateArchivelogBackupIdMap.keySet()) {
	    logger.info(MsgKey.PROCESS_OPERATION_ARCHIVELOGS_BACKUP_CONSOLDIATE_DUPLICATE_BACKUPS, duplicateArchivelogBackup, "\n\t",
		    StringUtils.collectionToString(duplicateArchivelogBackupIdMap.get(duplicateArchivelogBackup), "\n\t"));
	    // The query runs with the full key set on each pass, so the list returned after the loop
	    // is the same for one key or many.
	    duplicateArchivelogBackups = manager.processingQuery.queryDuplicateArchiveLogBackups(duplicateArchivelogBackupIdMap.keySet());
	}

	// log the backups to be freed
	logger.info(MsgKey.PROCESS_OPERATION_ARCHIVELOGS_BACKUP_CONSOLDIATE_FOR_FREEING, "\n\t",
		StringUtils.collectionToString(duplicateArchivelogBackupIdMap.keySet(), "\n\t"));

	return duplicateArchivelogBackups;
    }

    @Override
    protected OperationCycle createOperationCycle() {
	// Replaces any operation id given to the first constructor with the super parent operation id.
	parentId = this.getSuperParentOperationId();
	if (scheduleName != null) {
	    logger.internal("ArchiveConsolidateOperation schedule started: " + scheduleName);
	    ScheduleStatusInfo ssi = SchedulerPersistence.getInstance().getScheduleStatusInfo(getProfile(), scheduleName, false);
	    // A schedule name with no stored status stops the operation here, before any cycle is
	    // created.
	    if (ssi == null) {
		String msg = logger.error(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, scheduleName);
		throw new OperationException(msg);
	    }
	    ScheduledBackupCreateOperation sco = ssi.getOperation();
	    this.isForced = sco.isForce();
	}
	// 320 is the operation cycle type code for archivelog backup consolidation
	archivelogBackupConsolidateOperationCycle =
		GlobalContext.getRepositoryFactory().processingFactory.newArchivelogBackupConsolidateOperationCycleInstance(getStartDate(),
			320, OperationCycleStatus.RUNNING, getProfile().getCurrentVersion(),
			SmoVersionInfo.CURRENT_VERSION.toString());
	// Also stored in a field, because consolidateArchivelogs adds freed backups to this same
	// instance.
	return archivelogBackupConsolidateOperationCycle;
    }

    @Override
    public String getName() {
	return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_ARCHIVELOG_BACKUP_CONSOLIDATE_OPERATION_NAME);
    }

    /**
     * frees a list of archivelog backups
     * 
     * @param backups
     * @param sessionManager
     * @param snapFileArtifactInspector
     * @param profileDatasetUtils
     */
    public static void freeArchiveLogBackups(final Iterator<ArchivelogBackupOperationCycle> backups, SessionManager sessionManager,
	    SnapFileArtifactInspector snapFileArtifactInspector, ProfileDatasetUtils profileDatasetUtils) {
	logger.internal("sessionManager : " + sessionManager);
	// One freer is shared by all backups; they are removed in iterator order, and an exception
	// from removeBackup leaves the remaining backups untouched.
	BackupFreer backupFreer = new BackupFreer(sessionManager, snapFileArtifactInspector, profileDatasetUtils, true);
	for (ArchivelogBackupOperationCycle backup : new IteratorIterable<ArchivelogBackupOperationCycle>(backups)) {
	    logger.internal("freeing backup: " + "with label: " + backup.getLabel() + ", and id: " + backup.getId());
	    backupFreer.removeBackup(backup);

	}

    }

}

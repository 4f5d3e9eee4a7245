/*
 * Finds and removes expired backups of one database profile, either by freeing them through a
 * BackupFreer or by deleting them through a BackupDeleter. Each public entry point queries
 * candidate backup operation cycles from the profile's repository and passes them to pruneBackups.
 * For each backup, pruneBackups checks in-use state, the retain count and the expiration date
 * before it frees or deletes the backup, together with any archivelog backup included with a data
 * backup. finalizePrunedBackups then merges the per-policy tallies, refreshes freed backups,
 * deletes those freed but not protected, and throws if any removal failed. The prune action is
 * fixed in the constructor; the retentionClass field is read only by queryBackupOperationCycles.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.repository.common.RepositoryManager;
import com.soltevo.dlm.repository.processing.ArchivelogBackupOperationCycle;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.BackupUsedBy;
import com.soltevo.dlm.repository.processing.DatabaseBackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycleStatus;
import com.soltevo.dlm.repository.processing.ProtectionState;
import com.soltevo.dlm.repository.profile.ArchivelogRetentionDurationClass;
import com.soltevo.dlm.repository.profile.ArchivelogSettings;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.services.common.SessionManager;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.services.dataset.ProfileDatasetUtils;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.GlobalContext;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.util.Assert;

/**
 * Prunes or Frees the expired backups for the given retention class.
 */

public class BackupPruner {
	/**
	 * The logger.
	 */
	private static final NALogger logger = NALogger.getLogger(BackupPruner.class);

	/**
	 * FREE_OR_DELETE chooses per backup from its protection state (see shouldFree and
	 * shouldDelete); the other two values force one path for every backup.
	 */
	public static enum PruneAction {
		FREE_OR_DELETE, ALWAYS_FREE, ALWAYS_DELETE
	}

	/**
	 * Immutable tally of one prune pass; the constructor is private, so only BackupPruner creates
	 * these, and succeeded can include included archivelog backups.
	 */
	public static class PruneBackupsResult {
		private final int succeeded;
		private final int failed;
		private final Collection<String> errorMessages;

		private PruneBackupsResult(int succeeded, int failed, Collection<String> errorMessages) {
			this.succeeded = succeeded;
			this.failed = failed;
			this.errorMessages = errorMessages;
		}

		public int getSucceeded() {
			return succeeded;
		}

		public int getFailed() {
			return failed;
		}

		public Collection<String> getErrorMessages() {
			return errorMessages;
		}
	}

	/**
	 * The db profile
	 */
	private final Profile profile;
	/**
	 * The data retention policy; can be null if prune all.
	 */
	private final Collection<RetentionPolicyInfo> retentionPolicyInfos;
	/**
	 * Free or delete
	 */
	private final PruneAction pruneAction;
	/**
	 * Helper to remove (free) backup.
	 */
	private final BackupFreer backupFreer;
	/**
	 * Helper to remove (delete) backup.
	 */
	private final BackupDeleter backupDeleter;

	private BackupDatasetUtils backupDatasetUtils;
	private final SnapFileArtifactInspector snapFileArtifactInspector;
	/**
	 * Read only by queryBackupOperationCycles, which pruneAllBackups uses; it stays null unless
	 * setRetentionClass is called.
	 */
	private RetentionClass retentionClass;

	/**
	 * Constructor.
	 *
	 * @param profile
	 *            the db profile
	 * @param isForced
	 *            whether the freer and deleter force the removal
	 * @param pruneAction
	 *            the action to take for each backup (free or delete)
	 */
	public BackupPruner(Profile profile, SessionManager sessionManager, SnapFileArtifactInspector snapFileArtifactInspector,
			ProfileDatasetUtils profileDatasetUtils, BackupDatasetUtils backupDatasetUtils,
			Collection<RetentionPolicyInfo> retentionPolicyInfos, boolean isForced, PruneAction pruneAction) {
		this.profile = profile;
		this.snapFileArtifactInspector = snapFileArtifactInspector;
		this.retentionPolicyInfos = retentionPolicyInfos;
		this.backupDatasetUtils = backupDatasetUtils;
		// Honor configuration to always free expired backups.
		if (PruneAction.FREE_OR_DELETE.equals(pruneAction)
				&& GlobalContext.getConfigManager().getConfigAsBoolean(ConfigManager.ConfigEnum.RETAIN_ALWAYS_FREE_EXPIRED_BACKUPS)) {
			// The configuration only overrides FREE_OR_DELETE; an explicit ALWAYS_DELETE or
			// ALWAYS_FREE passes through unchanged.
			this.pruneAction = PruneAction.ALWAYS_FREE;
		} else {
			this.pruneAction = pruneAction;
		}
		// The freer and the deleter share the same session manager, inspector, dataset utils and
		// force flag.
		this.backupFreer = new BackupFreer(sessionManager, snapFileArtifactInspector, profileDatasetUtils, isForced);
		this.backupDeleter = new BackupDeleter(sessionManager, snapFileArtifactInspector, profileDatasetUtils, isForced);
	}

	/**
	 * Prune all backups.
	 *
	 * @return the prune result.
	 */
	public PruneBackupsResult pruneAllBackups() {
		// A null expiration date and a retain count of 0 make every queried backup that is not in
		// use eligible, and isAll removes included archivelogs without checking their duration.
		// This path skips finalizePrunedBackups, so there is no freed-not-protected cleanup and no
		// exception on failures; the caller must read getFailed.
		List<OperationId> backups = Utils.opcycleToOpId(queryBackupOperationCycles());
		return pruneBackups(backups, null /* expirationDate */, 0 /* backupsToRetain */,
				null /* retClass */, true /* isAll */);
	}

	public PruneBackupsResult pruneBackups(RetentionClass retentionClass, DatabaseOperationScope scope) {
		// Only LOGS goes to archivelog-only pruning, and it ignores retentionClass; every other
		// scope, including null, prunes database backups.
		if (DatabaseOperationScope.LOGS.equals(scope)) {
			return pruneArchivelogOnlyBackups();
		} else {
			return pruneDatabaseBackups(retentionClass);
		}
	}

	public PruneBackupsResult finalizePrunedBackups(List<PruneBackupsResult> backupsResults) {
		// Spring's Assert throws IllegalArgumentException on null, so both finalizing paths need a
		// non-null policy collection, even for archivelog-only pruning.
		Assert.notNull(retentionPolicyInfos);
		setRetentionClass(retentionClass);

		int deletesSucceeded = 0;
		int deletesFailed = 0;
		Collection<String> errorMessages = new ArrayList<>();
		// Sums the counts and error messages of all earlier passes before the freed-backup stages
		// add their own.
		for (PruneBackupsResult pruneBackupsResult : backupsResults) {
			deletesSucceeded += pruneBackupsResult.getSucceeded();
			deletesFailed += pruneBackupsResult.getFailed();
			errorMessages.addAll(pruneBackupsResult.getErrorMessages());
		}

		// Now refresh all backups which had any attempt in freeing up location,
		// to get their current state.
		refreshFreedProtectionAttemptedBackupOperationCycles();
		// Now we are ready to issue delete on backups which were freed from location,
		// but not protected.
		PruneBackupsResult pruneBackupsResult = pruneFreedNotProtectedBackupOperationCycles();
		// Update Success and Failure counts with freed and non protected backups purge
		// results.
		deletesSucceeded += pruneBackupsResult.getSucceeded();
		deletesFailed += pruneBackupsResult.getFailed();
		errorMessages.addAll(pruneBackupsResult.getErrorMessages());

		// A failure at any stage, including the freed-not-protected purge, raises
		// OperationException with the combined counts and messages, so a returned result always
		// has a failed count of 0.
		if (deletesFailed != 0) {
			throw new OperationException(logger.error(MsgKey.PROCESS_OPERATION_MANAGE_FAILURES_PRUNING_BACKUPS, deletesSucceeded,
					deletesFailed, Utils.collectionToString(errorMessages, ", ")));
		}

		return new PruneBackupsResult(deletesSucceeded, deletesFailed, errorMessages);
	}

	/**
	 * Prune expired backups for each retention policy. Prunes from all expired, unused primary backups of the policy's retention
	 * class, keeping at least the policy's number of backups to retain.
	 *
	 * @param retentionClass
	 *            retention class of the current operation; its policy retains one backup less. May be null.
	 * @return the prune result.
	 */
	public PruneBackupsResult pruneDatabaseBackups(RetentionClass retentionClass) {
		// Policies are pruned in collection order, and all their tallies are merged in one
		// finalizePrunedBackups call.
		List<PruneBackupsResult> backupsResults = new ArrayList<>();

		// Iterate through retention policies and try to "clean up" each in order.
		for (RetentionPolicyInfo retentionPolicy : retentionPolicyInfos) {
			@SuppressWarnings("deprecation")
			RetentionClass retention = RetentionClass.valueOf(retentionPolicy.getRetentionClass());

			// Determine minimum number of backup operations to retain
			int backupsToRetain = retentionPolicy.getBackupsToRetain();

			// Determine the expiration date (minus retention duration) of the policy.
			Date expirationDate = calculateExpirationDate(retentionPolicy);

			// If the policy has the retention class of the current operation, do not
			// include the last snapshot as part of "backupsToRetain".
			if (retention != null && retentionClass != null && retention.name().equals(retentionClass.name())) {
				// Example: a policy that retains 3 and matches the current operation's class keeps
				// 2 by count. A policy that retains 0 drops to -1, which the greater-than-zero
				// check in pruneBackups treats as keeping none by count.
				backupsToRetain--;
			}

			List<OperationId> backups = Utils.opcycleToOpId(queryNonArchivelogBackupOperationCycles(retention));
			PruneBackupsResult pruneBackupsResult = pruneBackups(backups, expirationDate, backupsToRetain, retention, false /* isAll */);
			backupsResults.add(pruneBackupsResult);
		}
		return finalizePrunedBackups(backupsResults);
	}

	/**
	 * Prune Archivelog-only backups based on Archivelog Retention Settings. Based on Archivelog Retention Class and Duration, expiration date is
	 * calculated and archivelog only backups which have a start date older than the expiration date are termed as expired and pruned.
	 *
	 * @return the prune result.
	 */
	public PruneBackupsResult pruneArchivelogOnlyBackups() {
		List<PruneBackupsResult> backupsResults = new ArrayList<>();
		// Only the archivelog settings' date decides expiry here; the retain count is 0, and the
		// null retention class only selects the log text.
		Date expirationDate = calculateArchivelogsBackupExpirationDate();
		List<OperationId> backups = Utils.opcycleToOpId(queryLogsOnlyBackupOperationCycles());
		PruneBackupsResult pruneBackupsResult = pruneBackups(backups, expirationDate, 0 /* backupsToRetain */, null /* retClass */,
				false /* isAll */);
		backupsResults.add(pruneBackupsResult);
		return finalizePrunedBackups(backupsResults);
	}

	/**
	 *
	 * @param backups
	 *            List of backups that needs to be processed
	 * @param expirationDate
	 *            Backups started after this date are kept; null keeps none by date.
	 * @param backupsToRetain
	 *            Number of backups to be retained.
	 * @param retClass
	 *            Retention class to be pruned.
	 * @param isAll
	 *            Decides if included archivelog backups are removed regardless of their retention duration.
	 */
	private PruneBackupsResult pruneBackups(List<OperationId> backups, Date expirationDate, int backupsToRetain, RetentionClass retClass,
			boolean isAll) {

		if (retClass != null) {
			logger.internal("Starting prune process for " + retClass.toLocalizedString() + " backups...");
		} else {
			logger.internal("Starting prune process for archivelog backups...");
		}
		int deletesAttempted = 0;
		int deletesSucceeded = 0;
		int deletesFailed = 0;
		int numSkipped = 0;
		int inUse = 0;
		int deletedAsIncludedArchivelogBackup = 0;
		Collection<String> errorMessages = new ArrayList<>();
		Collection<String> backupIds = new ArrayList<>();
		// Duplicates are matched by the string form of the id. The same list also holds the ids of
		// archivelog backups already handled with their data backup, so those are skipped if they
		// turn up later in the list.
		for (OperationId backup : backups) {
			if (backupIds.contains(backup.toString())) {
				continue;
			}
			backupIds.add(backup.toString());
			BackupOperationCycle backupOperationCycle = lookupRequiredOperationCycle(BackupOperationCycle.class, backup);

			// The in-use check gets told whether this backup would be freed. In-use backups are
			// skipped before the retain count, so they never fill a retained slot.
			BackupUsedBy backupUsedBy = backupOperationCycle.checkInUse(snapFileArtifactInspector, shouldFree(backupOperationCycle));
			if (backupUsedBy.isInUse()) {
				logger.warn(MsgKey.PROCESS_OPERATION_MANAGE_SKIPPING_PURGE, backupOperationCycle.getLabel(),
						backupOperationCycle.getId(), backupUsedBy.getErrorsAsString());
				inUse++;
				continue;
			}

			// Determine number of backup ops that need to be retained.
			if (backupsToRetain > 0) {
				// Example: with a retain count of 2 and backups A, B, C and D, none in use, in
				// query order, A and B are kept and C and D go on to the date check. Which backups
				// count as newest depends only on the query's order.
				if (numSkipped < backupsToRetain) {
					numSkipped++;
					continue;
				}
			}

			// Skip deleting backup operations that are newer than expirationDate.
			if (expirationDate != null) {
				// before() is strict, so a backup that starts exactly at the expiration date is
				// pruned. numSkipped keeps rising here, which has no effect once the retain slots
				// are full.
				if (expirationDate.before(backupOperationCycle.getStartDate())) {
					numSkipped++;
					continue;
				}
			}

			// If shouldfree and already free, skip backup
			if (backupOperationCycle.getIsFree() && shouldFree(backupOperationCycle)) {
				continue;
			}

			// The refresh comes before the decision below, so shouldFree and shouldDelete see the
			// current protection state, and the logs show the state after the refresh.
			backupDatasetUtils.refreshBackupInRepository(backupOperationCycle);
			logger.internal("Backup Operation ID " + backupOperationCycle.getId() + ". Backup Operation Label "
					+ backupOperationCycle.getLabel());
			logger.internal("Protection state " + backupOperationCycle.getProtectionState());
			logger.internal("Is Free " + backupOperationCycle.getIsFree());

			try {
				deletesAttempted++;

				// Only Database backup operation of type Data maintains a relationship with an
				// Archivelog backup.
				ArchivelogBackupOperationCycle archivelogBackupOperationCycle = getIncludedArchivelogBackup(backupOperationCycle);
				boolean archivelogRemoved = false;
				// For every prune action exactly one of shouldFree and shouldDelete is true, so
				// each attempt frees or deletes. An included archivelog on the free path can only
				// be freed; on the delete path it is freed or deleted by its own protection state.
				if (shouldFree(backupOperationCycle)) {
					freeBackup(backupOperationCycle);
					archivelogRemoved = freeIncludedArchivelogBackup(archivelogBackupOperationCycle, isAll);
				} else if (shouldDelete(backupOperationCycle)) {
					deleteBackup(backupOperationCycle);
					archivelogRemoved = deleteIncludedArchivelogBackup(archivelogBackupOperationCycle, isAll);
				}

				// Archivelog backups that were purged due to the dependency on data backups are
				// tracked in backupIds list to prevent another attempt to purge same.
				if (null != archivelogBackupOperationCycle) {
					// Track deletion
					backupIds.add(archivelogBackupOperationCycle.getId());
					// Counted only when it was freed or deleted, not when its retention
					// duration or protection state kept it.
					if (archivelogRemoved) {
						deletedAsIncludedArchivelogBackup++;
					}
				}
				deletesSucceeded++;
			} catch (RuntimeException e) {
				logger.internal("Exception while pruning backup.", e);
				deletesFailed++;
				errorMessages.add(e.getLocalizedMessage());
			} finally {
				// Evicts after every backup that reached this block, on success or failure, so
				// repository state does not build up across the loop.
				backupOperationCycle.getRepository().evict(backupOperationCycle);
			}
		}
		if (retClass != null) {
			logger.internal(retClass.toLocalizedString() + " backups in use: " + inUse + " skipped: " + numSkipped + " attempted: "
					+ deletesAttempted + " succeeded: " + deletesSucceeded + " failed: " + deletesFailed);
		} else {
			logger.internal("Archivelog backups in use: " + inUse + " skipped: " + numSkipped + " attempted: " + deletesAttempted
					+ " succeeded: " + deletesSucceeded + " failed: " + deletesFailed);
		}
		// The succeeded count adds included archivelogs to the main backups; failures and messages
		// cover only the attempts made in this loop.
		return new PruneBackupsResult(deletesSucceeded + deletedAsIncludedArchivelogBackup, deletesFailed, errorMessages);
	}

	/**
	 * Returns Archivelog Backup Operation Cycle associated with the given data
	 * backup operation cycle
	 *
	 * @param backupOperationCycle
	 * @return ArchivelogBackupOperationCycle
	 */
	private ArchivelogBackupOperationCycle getIncludedArchivelogBackup(BackupOperationCycle backupOperationCycle) {
		ArchivelogBackupOperationCycle archivelogBackupOperationCycle = null;
		// Only DATA-scope DatabaseBackupOperationCycle instances have an included archivelog;
		// everything else returns null, so no archivelog is handled.
		if (DatabaseOperationScope.DATA.equals(backupOperationCycle.getScope())
				&& backupOperationCycle instanceof DatabaseBackupOperationCycle) {
			DatabaseBackupOperationCycle dbBackupOperationCycle = (DatabaseBackupOperationCycle) backupOperationCycle;
			archivelogBackupOperationCycle = dbBackupOperationCycle.getIncludedArchivelogBackup();
		}
		return archivelogBackupOperationCycle;
	}

	/**
	 * Returns boolean, true - if the algorithm dictates backup needs to be deleted
	 * rather than freed. False otherwise.
	 * 
	 * @param backupOperationCycle
	 * @return boolean
	 */
	private boolean shouldDelete(BackupOperationCycle backupOperationCycle) {
		// Under FREE_OR_DELETE, any state other than PROTECTED, including null, leads to deletion.
		return PruneAction.ALWAYS_DELETE.equals(pruneAction)
				|| (PruneAction.FREE_OR_DELETE.equals(pruneAction) && !ProtectionState.PROTECTED.equals(backupOperationCycle.getProtectionState()));
	}

	/**
	 * Returns boolean, true - if the algorithm dictates backup(s) needs to be freed
	 * rather than deleted. False otherwise.
	 * 
	 * @param backupOperationCycle
	 * @return boolean
	 */
	private boolean shouldFree(BackupOperationCycle backupOperationCycle) {
		// Under FREE_OR_DELETE, only PROTECTED backups are freed; the complement is shouldDelete.
		return PruneAction.ALWAYS_FREE.equals(pruneAction)
				|| (PruneAction.FREE_OR_DELETE.equals(pruneAction) && ProtectionState.PROTECTED.equals(backupOperationCycle.getProtectionState()));
	}

	/**
	 * Deletes the backup.
	 *
	 * @param backupOperationCycle
	 *            backup to be removed
	 */
	protected void deleteBackup(BackupOperationCycle backupOperationCycle) {
		// Protected hook that subclasses can override; it is used for data backups, archivelogs
		// and the freed-not-protected purge.
		backupDeleter.removeBackup(backupOperationCycle);
	}

	/**
	 * Frees the backup.
	 *
	 * @param backupOperationCycle
	 *            backup to be removed
	 */
	protected void freeBackup(BackupOperationCycle backupOperationCycle) {
		// Protected hook that subclasses can override; it also frees included archivelog backups.
		backupFreer.removeBackup(backupOperationCycle);
	}

	/**
	 * Returns boolean if the given archivelog backup is
	 * eligible for prune/delete
	 *
	 * @param profile
	 *            DB Profile
	 * @param archivelogBackupOperationCycle
	 *            Archivelog Backup
	 */
	public static boolean isArchivelogBackupExpiredRetentionDuration(Profile profile,
			ArchivelogBackupOperationCycle archivelogBackupOperationCycle) {

		// Static, so it rereads the profile's current archivelog settings on every call instead of
		// using this pruner's state.
		ArchivelogSettings archivelogSettings = profile
				.getCurrentVersion()
				.getArchivelogSettings();
		// Without archivelog settings the logs never expire.
		if (archivelogSettings == null || archivelogSettings.getRetentionDurationClass() == null) {
			return false;
		}

		ArchivelogRetentionDurationClass archivelogRetentionDurationClass = archivelogSettings
				.getRetentionDurationClass();

		int archivelogRetentionDuration = archivelogSettings.getRetentionDuration();

		// Get the Expiration Date
		Date expirationDate = archivelogRetentionDurationClass.calculateExpirationDate(archivelogRetentionDuration);

		logger.internal("Expiration Duration : " + expirationDate);
		logger.internal("archivelogBackupOperationCycle : " + archivelogBackupOperationCycle);

		// Backup is termed as Expired only if expiration date is after the start date.
		if (expirationDate.after(archivelogBackupOperationCycle.getStartDate())) {
			return true;
		}

		return false;
	}

	/**
	 * Free the given archivelog backup
	 *
	 * @param archivelogBackupOperationCycle
	 *            ArchivelogBackup
	 * @param isAll
	 *            boolean
	 * @return whether it was freed
	 */
	private boolean freeIncludedArchivelogBackup(ArchivelogBackupOperationCycle archivelogBackupOperationCycle,
			boolean isAll) {
		if (null != archivelogBackupOperationCycle) {
			// isAll frees the archivelog without checking its duration or protection.
			if (isAll) {
				freeBackup(archivelogBackupOperationCycle);
				return true;
			} else {
				// Under FREE_OR_DELETE an unprotected archivelog is left in place here, since
				// shouldFree is false for it.
				if (isArchivelogBackupExpiredRetentionDuration(profile, archivelogBackupOperationCycle)
						&& shouldFree(archivelogBackupOperationCycle)) {
					freeBackup(archivelogBackupOperationCycle);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Delete or free the given archivelog backups
	 *
	 * @param archivelogBackupOperationCycle
	 *            ArchivelogBackup
	 * @param isAll
	 *            boolean
	 * @return whether it was freed or deleted
	 */
	private boolean deleteIncludedArchivelogBackup(ArchivelogBackupOperationCycle archivelogBackupOperationCycle,
			boolean isAll) {
		if (null != archivelogBackupOperationCycle) {
			// isAll deletes the archivelog without checking its duration or the prune action.
			if (isAll) {
				deleteBackup(archivelogBackupOperationCycle);
				return true;
			} else {
				if (isArchivelogBackupExpiredRetentionDuration(profile, archivelogBackupOperationCycle)) {
					// An expired archivelog follows its own protection state, so a protected one
					// can be freed even though its data backup was deleted.
					if (shouldFree(archivelogBackupOperationCycle)) {
						freeBackup(archivelogBackupOperationCycle);
						return true;
					} else if (shouldDelete(archivelogBackupOperationCycle)) {
						deleteBackup(archivelogBackupOperationCycle);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * checks if the archivelog backup was included along with a data backup.
	 * 
	 * @param archivelogBackupOperationCycle
	 */
	public static boolean isIncludedAlongWithDataBackup(ArchivelogBackupOperationCycle archivelogBackupOperationCycle) {
		// True only when getIncludedAlongWith returns a database backup.
		DatabaseBackupOperationCycle databaseBackupOperationCycle = archivelogBackupOperationCycle.getIncludedAlongWith();
		if (null != databaseBackupOperationCycle) {
			return true;
		}
		return false;
	}

	/**
	 * Prunes backups of the profile that are free AND NOT protected.
	 *
	 * @return the prune result
	 */
	private PruneBackupsResult pruneFreedNotProtectedBackupOperationCycles() {
		logger.internal("Starting prune process for freed backups that are not protected...");
		int deletesAttempted = 0;
		int deletesSucceeded = 0;
		int deletesFailed = 0;
		Collection<String> errorMessages = new ArrayList<>();

		// These backups get no in-use, retain or date check and are always deleted, whatever the
		// prune action; each is evicted on both paths.
		List<OperationId> backups = Utils.opcycleToOpId(queryFreedNotProtectedBackupOperationCycles());
		for (OperationId backup : backups) {
			BackupOperationCycle backupOperationCycle = lookupRequiredOperationCycle(BackupOperationCycle.class, backup);
			try {
				deletesAttempted++;
				deleteBackup(backupOperationCycle);
				deletesSucceeded++;
				backupOperationCycle.getRepository().evict(backupOperationCycle);
			} catch (RuntimeException e) {
				deletesFailed++;
				backupOperationCycle.getRepository().evict(backupOperationCycle);
				errorMessages.add(e.getLocalizedMessage());
			}
		}
		return new PruneBackupsResult(deletesSucceeded, deletesFailed, errorMessages);
	}

	/**
	 * Refreshes the freed backups whose protection was attempted (protected or
	 * not protected) in the repository.
	 */
	protected void refreshFreedProtectionAttemptedBackupOperationCycles() {
		// Each freed backup in the PROTECTED or NOT_PROTECTED state is refreshed and then evicted,
		// so the next query reads its current protection state.
		List<OperationId> backups = Utils.opcycleToOpId(queryFreedProtectionAttemptedBackupOperationCycles());
		for (OperationId backup : backups) {
			BackupOperationCycle backupOperationCycle = lookupRequiredOperationCycle(BackupOperationCycle.class, backup);
			backupDatasetUtils.refreshBackupInRepository(backupOperationCycle);
			backupOperationCycle.getRepository().evict(backupOperationCycle);
		}
	}

	/**
	 * Calculated date at which a given retention policy has extended its retention
	 * duration.
	 *
	 * @return Date at which a given retention policy has extended its retention
	 *         duration.
	 */
	private Date calculateExpirationDate(RetentionPolicyInfo retentionPolicyInfo) {
		// The expiration date comes from the policy's own retention class and duration.
		return RetentionClass.valueOf(retentionPolicyInfo.getRetentionClass()).calculateExpirationDate(retentionPolicyInfo.getDuration());
	}

	// Helper methods.

	/**
	 * Query for backups in the profile DLM Service repository specifically for the
	 * given Retention class.
	 *
	 * @param retentionClass
	 */
	protected List<BackupOperationCycle> queryNonArchivelogBackupOperationCycles(RetentionClass retentionClass) {
		// Under ALWAYS_DELETE, null is passed in place of Boolean.FALSE as the third argument; the
		// other success-only queries below use the same pattern.
		return getRepositoryManager().processingQuery.queryNonArchivelogBackupOperationCycles(profile, OperationCycleStatus.SUCCESS,
				PruneAction.ALWAYS_DELETE.equals(pruneAction) ? null : Boolean.FALSE, retentionClass);
	}

	/**
	 * Query for backups which are of type logs scope only.
	 */
	protected List<BackupOperationCycle> queryLogsOnlyBackupOperationCycles() {
		return getRepositoryManager().processingQuery.queryLogsOnlyBackupOperationCycles(profile, OperationCycleStatus.SUCCESS,
				PruneAction.ALWAYS_DELETE.equals(pruneAction) ? null : Boolean.FALSE, false);
	}

	/**
	 * Query for backups which were freed and are protected or not protected.
	 *
	 * @return queried backups
	 */
	protected List<BackupOperationCycle> queryFreedProtectionAttemptedBackupOperationCycles() {
		// The status argument is null here, so the query does not ask for SUCCESS only, unlike the
		// prune queries.
		return getRepositoryManager().processingQuery.queryBackupOperationCycles(profile, null, Boolean.TRUE, null,
				Arrays.asList(ProtectionState.PROTECTED, ProtectionState.NOT_PROTECTED));
	}

	/**
	 * Query for backups which were freed but not protected.
	 *
	 * @return queried backups
	 */
	protected List<BackupOperationCycle> queryFreedNotProtectedBackupOperationCycles() {
		return getRepositoryManager().processingQuery.queryBackupOperationCycles(profile, null, Boolean.TRUE, null,
				Arrays.asList(ProtectionState.NOT_PROTECTED));
	}

	/**
	 * Query for backups of the current retention class in the profile DLM Service
	 * repository.
	 */
	protected List<BackupOperationCycle> queryBackupOperationCycles() {
		// Uses the retentionClass field, not a parameter, so its result depends on
		// setRetentionClass having been called.
		return getRepositoryManager().processingQuery.queryBackupOperationCycles(profile, OperationCycleStatus.SUCCESS,
				PruneAction.ALWAYS_DELETE.equals(pruneAction) ? null : Boolean.FALSE, retentionClass);
	}

	public RepositoryManager getRepositoryManager() {
		// Every query and lookup in this class goes through the profile's own repository manager.
		return profile.getRepository().getRepositoryManager();
	}

	/**
	 * Calculated date at which archivelogs-only backup has extended its retention
	 * duration.
	 *
	 * @return Date at which a given archivelogs-only backup has extended its
	 *         retention duration.
	 */
	private Date calculateArchivelogsBackupExpirationDate() {

		// Reads the settings from the profile's current version at each call.
		ArchivelogSettings archivelogSettings = profile.getCurrentVersion().getArchivelogSettings();

		// Calculate the expiration date.
		ArchivelogRetentionDurationClass archivelogRetentionDurationClass = archivelogSettings.getRetentionDurationClass();
		int archivelogRetentionDuration = archivelogSettings.getRetentionDuration();

		logger.internal("Retention Class : " + archivelogRetentionDurationClass.getName());
		logger.internal("Retention Duration : " + archivelogRetentionDuration);

		// Get the Expiration Date
		Date expirationDate = archivelogRetentionDurationClass.calculateExpirationDate(archivelogRetentionDuration);

		logger.internal("Expiration Date : " + expirationDate);

		return expirationDate;
	}

	/**
	 * Lookup the required operation cycle of the given class.
	 *
	 * @param opCycleClass
	 *            class of the operation cycle
	 * @param operationId
	 *            ID of the operation cycle
	 * @return the operation cycle
	 */
	private <S extends OperationCycle> S lookupRequiredOperationCycle(Class<S> opCycleClass, OperationId operationId) {
		// The lookup passes a null locking user and is scoped to this profile.
		return getRepositoryManager().lookupRequiredOperationCycle(opCycleClass, operationId, null /* lockingUser */, profile);
	}

	public RetentionClass getRetentionClass() {
		return retentionClass;
	}

	/**
	 * finalizePrunedBackups calls this with the field's own current value.
	 */
	public void setRetentionClass(RetentionClass retentionClass) {
		this.retentionClass = retentionClass;
	}
}

/*
 * Runs a database recovery batch by batch. Whenever the database asks for a redo log it cannot
 * find, the code searches the active file system's default destination, then archive log backups
 * that the repository says cover the log, then the archive log destinations plus any extra
 * locations. Each attempt returns the next RedoLogRequest, or null when recovery needs no more
 * redo. Shared sets and maps record which requests were attempted or exhausted per source, so the
 * search ends once a request has been tried everywhere. Backups are connected on demand into
 * connectionMap and passed together to every recovery call, pruned when they can no longer help,
 * and all disconnected in a finally block.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.NALogger;
import com.soltevo.common.util.StringUtils;
import com.soltevo.dlm.api.soap.ArchivelogDestination;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.OperationDelegate;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.database.DatabaseInstanceContainer;
import com.soltevo.dlm.repository.database.FileContainer;
import com.soltevo.dlm.repository.database.FileContainerType;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.DatabaseBackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.services.dataset.BackupDatasetUtils;
import com.soltevo.dlm.services.vdi.DatabaseSession;
import com.soltevo.dlm.services.vhi.HostSession;
import com.soltevo.dlm.utilities.ConfigManager;
import static com.soltevo.dlm.utilities.MsgKey.*;
import com.soltevo.oracle.database.recovery.DateRecoveryPoint;
import com.soltevo.oracle.database.recovery.RecoveryPoint;
import com.soltevo.oracle.database.recovery.RecoveryTarget;
import com.soltevo.oracle.database.recovery.RedoLogDefinition;
import com.soltevo.oracle.database.recovery.RedoLogRequest;
import com.soltevo.oracle.database.recovery.SCNRecoveryPoint;
import com.soltevo.snapfile.api.BackupLocation;
import com.soltevo.snapfile.api.ConnectResult;
import com.soltevo.snapfile.api.ConnectionArtifact;
import com.soltevo.snapfile.api.ConnectionInfo;
import com.soltevo.snapfile.api.SnapFileArtifactInspector;
import com.soltevo.snapfile.api.SpaceReservation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Keeps per-run bookkeeping in instance fields, so one instance runs one recovery at a time; the
 * tried and attempted collections are reset only by init at the start of
 * recoverDatabaseBatchByBatch.
 */
public class RecoverOperationDelegate extends OperationDelegate
{
	private final static NALogger logger = NALogger
			.getLogger(RecoverOperationDelegate.class);

	/**
	 * Filled by Spring field injection rather than by either constructor; it turns a connection
	 * artifact into the ConnectionInfo handed to recovery.
	 */
	@Autowired
	private SnapFileArtifactInspector snapFileArtifactInspector;

	/**
	 * Used only to find the first backup location, and its copy id, for a protected backup other
	 * than the source backup.
	 */
	@Autowired
	private BackupDatasetUtils backupDatasetUtils;

	private Repository repository;

	private Profile profile;

	/**
	 * Its host is compared with the host a backup is already mounted on, to decide whether that
	 * mount can be reused, and it is named when a new mount is logged.
	 */
	private OperationCycle sourceOperationCycle;

	/**
	 * The backup being restored: its archive log mode and scope steer
	 * recoverToEarliestConsistentState, it is never evicted on disconnect, and it alone uses
	 * backupCopyId when connected from secondary.
	 */
	private BackupOperationCycle srcBackupOpCycle;

	private DatabaseSession databaseSession;

	private HostSession hostSession;

	private DatabaseInstanceContainer sourceDatabase;

	/**
	 * Copy id used only when srcBackupOpCycle itself has to be connected from secondary storage.
	 */
	private Integer backupCopyId;

	/**
	 * Extra archive log locations appended after the database's own destinations; may be null, and
	 * empty entries are skipped.
	 */
	private String[] recoverFromLocations;

	/**
	 * When true, backups are not pruned between batches; doCleanUp still disconnects every
	 * connected backup at the end of the run.
	 */
	private boolean doNotDisconnectBackups;

	/**
	 * The success check reads this target's recovery point, not the possibly redefined target that
	 * is actually passed to recoverDatabaseBatchByBatch.
	 */
	private RecoveryTarget originalRecoveryTarget;
	
	/**
	 * Set by executeRecoveryForRecoveryTarget when a requested log already reaches the recovery
	 * point; if set, a run that otherwise finished is reported as not sufficient unless the
	 * original target is earliest-consistent.
	 */
	private RedoLogRequest requiredRedoBeyondTarget;

	/**
	 * Requests already exhausted against the default destination, meaning recovery without any
	 * backup or explicit location.
	 */
	final Set<RedoLogRequest> triedFromActiveFilesystem = new HashSet<RedoLogRequest>();

	/**
	 * Requests for which no backup can give further progress; part of the alreadyTriedEverywhere
	 * test.
	 */
	final Set<RedoLogRequest> triedFromAllBackups = new HashSet<RedoLogRequest>();

	/**
	 * Requests that no archive log destination or extra location can advance; the third set needed
	 * by alreadyTriedEverywhere.
	 */
	final Set<RedoLogRequest> triedFromAllDestinations = new HashSet<RedoLogRequest>();

	/**
	 * Per destination path, the requests already run against that path; keyed by the resolved path
	 * string.
	 */
	final Map<String, Set<RedoLogRequest>> triedFromDestinations = new HashMap<String, Set<RedoLogRequest>>();

	/**
	 * Per backup id, the requests that backup has already been run for; checked before connecting
	 * or running it again.
	 */
	final Map<String, Set<RedoLogRequest>> triedFromBackups = new HashMap<String, Set<RedoLogRequest>>();

	/**
	 * Lists, not sets, so every attempt appends a duplicate; the number of equal entries is
	 * compared with the configured retry count.
	 */
	final Map<String, ArrayList<RedoLogRequest>> attemptFromBackups = new HashMap<String, ArrayList<RedoLogRequest>>();

	/**
	 * Attempt lists per destination path, counted against the same retry limit as backups.
	 */
	final Map<String, ArrayList<RedoLogRequest>> attemptFromDestinations = new HashMap<String, ArrayList<RedoLogRequest>>();

	/**
	 * Attempt list for the default destination; equal entries are counted to cap retries there.
	 */
	final ArrayList<RedoLogRequest> attemptFromActiveFilesystem = new ArrayList<RedoLogRequest>();

	/**
	 * Backups currently in use with their connection info; every recovery call passes all entries,
	 * and pairs for a backup already mounted on this host carry a null artifact so they are never
	 * disconnected here.
	 */
	final Map<BackupOperationCycle, ArchivelogConnectionPair> connectionMap = new HashMap<BackupOperationCycle, ArchivelogConnectionPair>();

	/**
	 * Leaves every collaborator null; repository and profile can be set afterwards through their
	 * setters.
	 */
	public RecoverOperationDelegate()
	{
	}

	/**
	 * Stores the given references as they are, including the locations array; the injected
	 * inspector and dataset utilities are not set here.
	 */
	public RecoverOperationDelegate(Repository repository, Profile profile,
			OperationCycle sourceOperation,
			BackupOperationCycle srcBackupOpCycle,
			DatabaseSession databaseSession, HostSession hostSession,
			DatabaseInstanceContainer sourceDatabase,
			RecoveryTarget originalRecoveryTarget, Integer copyId,
			String[] locations)
	{
		this.repository = repository;
		this.profile = profile;
		this.sourceOperationCycle = sourceOperation;
		this.srcBackupOpCycle = srcBackupOpCycle;
		this.databaseSession = databaseSession;
		this.sourceDatabase = sourceDatabase;
		this.hostSession = hostSession;
		this.backupCopyId = copyId;
		this.recoverFromLocations = locations;
		this.originalRecoveryTarget = originalRecoveryTarget;
	}

	public void setDoNotDisconnectBackups(boolean doNotDisconnectBackups)
	{
		this.doNotDisconnectBackups = doNotDisconnectBackups;
	}

	/**
	 * Resets only the tried and attempted bookkeeping; connectionMap is left alone because
	 * doCleanUp disconnects its entries at the end of each run.
	 */
	private void init()
	{
		triedFromActiveFilesystem.clear();
		triedFromAllBackups.clear();
		triedFromAllDestinations.clear();
		triedFromDestinations.clear();
		triedFromBackups.clear();
		attemptFromBackups.clear();
		attemptFromActiveFilesystem.clear();
		attemptFromDestinations.clear();
	}

	/**
	 * Defaults to pruning backups that are no longer needed between batches.
	 */
	protected boolean recoverDatabaseBatchByBatch(RecoveryTarget recoveryTarget)
	{
		return recoverDatabaseBatchByBatch(recoveryTarget, false);
	}

	/**
	 * Returns true when recovery ends with no outstanding redo request and no log past the target
	 * was needed (or the original target is earliest-consistent); returns false otherwise, always
	 * disconnecting backups before returning.
	 */
	protected boolean recoverDatabaseBatchByBatch(RecoveryTarget recoveryTarget,
			boolean doNotDisconnect)
	{
		init();
		setDoNotDisconnectBackups(doNotDisconnect);
		logger.info(PROCESS_OPERATION_RESTORE_BEGIN_RECOVERY);
		try
		{
			RedoLogRequest firstRequest;
			// First pass has no request yet: it runs plain recovery from the default destination
			// and, if a log is still missing, from the archive destinations; null here means
			// recovery already finished.
			firstRequest = performAutomaticRecovery(recoveryTarget, null, true);
			RedoLogRequest logRequest = firstRequest;
			RedoLogRequest newLogRequest = logRequest;
			int count = 0;

			if (logRequest != null)
			{
				logger.info(PROCESS_OPERATION_RESTORE_REDO_LOG_NOT_FOUND_IN_ACTIVE_FILE_SYSTEM,
						logRequest.getThreadNumber(),
						logRequest.getChangeNumber());
			}
			// Stops once recovery is complete or the pending request has been exhausted in the
			// active file system, all backups and all destinations alike.
			while ((null != logRequest)
					&& ((!alreadyTriedEverywhere(logRequest))))
			{
				// Backups are tried first for the missing log; the result may be the same request,
				// a later one, or null.
				newLogRequest = performRecoveryForRecoveryTarget(recoveryTarget,
						logRequest);
				// A new request is retried against the default destination, since the log may now
				// be found without a backup.
				if (null != newLogRequest
						&& (!alreadyTriedByDefaultDestination(newLogRequest)))
				{
					logger.info(PROCESS_OPERATION_RESTORE_RETRY_AUTOMATIC_RECOVERY,
							newLogRequest.getThreadNumber(),
							newLogRequest.getChangeNumber());
					newLogRequest = performAutomaticRecoveryFromDefaultDestination(
							recoveryTarget, newLogRequest, true);
				}
				// Then every archive destination and extra location is tried; lastBatch is false
				// here, unlike the first pass.
				if (null != newLogRequest
						&& (!alreadyTriedFromAllDestinations(newLogRequest)))
				{
					logger.info(PROCESS_OPERATION_RESTORE_RETRY_AUTOMATIC_RECOVERY,
							newLogRequest.getThreadNumber(),
							newLogRequest.getChangeNumber());
					newLogRequest = performAutomaticRecoveryFromArchivelogDestinations(
							recoveryTarget, newLogRequest, false);
				}
				if (logRequest.equals(newLogRequest))
				{
					count++;
				}

				// The next iteration works on whatever request the three searches left.
				logRequest = newLogRequest;
			}

			// A request exhausted everywhere gets one last plain recovery with lastBatch forced
			// true; its result alone decides the outcome below.
			if (null != logRequest)
			{
				logRequest = performFinalAutomaticRecovery(recoveryTarget,
						logRequest, true);
			}

			logger.internal("Final log request " + logRequest);
			logger.internal("Final log request " + requiredRedoBeyondTarget);
			// For example, a null request after a run whose target is an SCN returns true only if
			// no call stored a request in requiredRedoBeyondTarget; if one was stored, the run is
			// reported as not sufficient.
			if (null == logRequest)
			{
				if (originalRecoveryTarget.getRecoveryPoint().isEarliestConsistent())
				{
					logger.info(PROCESS_OPERATION_RESTORE_RECOVERY_SUCCEEDED);
					return true;
				}
				else
				{
					if(requiredRedoBeyondTarget == null)
					{
						logger.info(PROCESS_OPERATION_RESTORE_RECOVERY_SUCCEEDED);
						return true;	
					}
					else
					{
						logger.warn(PROCESS_OPERATION_RESTORE_RECOVERY_NOT_SUFFICIENT);
						return false;	
					}					
				}
			}
			else if (logRequest != null)
			{
				logger.error(PROCESS_OPERATION_RESTORE_REDO_LOG_REQUIRED_FOR_COMPLETE_RECOVERY,
						logRequest.getThreadNumber(),
						logRequest.getChangeNumber());
			}
			logger.error(PROCESS_OPERATION_RESTORE_RECOVERY_FAILED);
		}
		finally
		{
			// Runs on every exit, including exceptions, so backups connected during the run are
			// always released.
			logger.info(PROCESS_OPERATION_RESTORE_END_RECOVERY);
			doCleanUp();
		}
		return false;
	}

	/**
	 * All three sets must contain the request; a request missing from any one source keeps the
	 * main loop going.
	 */
	private boolean alreadyTriedEverywhere(RedoLogRequest logRequest)
	{
		boolean alreadyTried = triedFromActiveFilesystem.contains(logRequest)
				&& triedFromAllBackups.contains(logRequest)
				&& triedFromAllDestinations.contains(logRequest);
		logger.internal("Checking if logrequest " + logRequest
				+ "already tried from everywhere :" + alreadyTried);
		return alreadyTried;

	}

	private boolean alreadyTriedFromAllDestinations(RedoLogRequest logRequest)
	{
		boolean alreadyTried = triedFromAllDestinations.contains(logRequest);
		logger.internal("Checking if logrequest " + logRequest
				+ "already tried from all destinations :" + alreadyTried);
		return alreadyTried;
	}

	private boolean alreadyTriedFromAllBackup(RedoLogRequest logRequest)
	{
		boolean alreadyTried = triedFromAllBackups.contains(logRequest);
		logger.internal("Checking if logrequest " + logRequest
				+ "already tried from all backups :" + alreadyTried);
		return alreadyTried;
	}

	private void addToTriedFromAllDestinations(RedoLogRequest logRequest)
	{
		logger.internal("Adding logrequest " + logRequest
				+ "already tried from all destinations ");
		triedFromAllDestinations.add(logRequest);
	}

	private void addToTriedFromAllBackup(RedoLogRequest logRequest)
	{
		logger.internal("Adding logrequest " + logRequest
				+ "already tried from all backup ");
		triedFromAllBackups.add(logRequest);
	}

	/**
	 * Empty destinations are ignored; the per-path set is created on first use and put back into
	 * the map.
	 */
	private void addToTriedByDestination(String destination,
			RedoLogRequest logRequest)
	{
		logger.internal("Adding logrequest " + logRequest
				+ "already tried from destination " + destination);
		if (!Utils.isEmpty(destination))
		{
			Set<RedoLogRequest> logRequests = triedFromDestinations.get(destination);
			if (null == logRequests)
			{
				logRequests = new HashSet<RedoLogRequest>();
			}
			logRequests.add(logRequest);
			triedFromDestinations.put(destination, logRequests);
		}
	}

	/**
	 * Returns false for an empty destination or a null request, so those are always treated as
	 * untried.
	 */
	private boolean alreadyTriedByDestination(String destination,
			RedoLogRequest logRequest)

	{
		boolean alreadyTried = false;
		if (!Utils.isEmpty(destination) && logRequest != null)
		{

			Set<RedoLogRequest> logRequests = triedFromDestinations.get(destination);
			if (null != logRequests && logRequests.contains(logRequest))
			{
				alreadyTried = true;
			}
		}
		logger.internal("Checking if logrequest " + logRequest
				+ "already tried from destination " + destination + ":"
				+ alreadyTried);
		return alreadyTried;
	}

	/**
	 * A null request is not recorded, so the check below also reports null as untried.
	 */
	private void addToTriedByDefaultDestination(RedoLogRequest logRequest)
	{
		logger.internal("Adding logrequest " + logRequest
				+ "already tried from default ");
		if (null != logRequest)
		{
			triedFromActiveFilesystem.add(logRequest);
		}
	}

	private boolean alreadyTriedByDefaultDestination(RedoLogRequest logRequest)
	{
		boolean alreadyTried = false;
		if (logRequest != null)
		{
			if (triedFromActiveFilesystem.contains(logRequest))
			{
				alreadyTried = true;
			}
		}
		logger.internal("Checking if logrequest " + logRequest
				+ "already tried from default :" + alreadyTried);

		return alreadyTried;
	}

	/**
	 * Sets are keyed by backup id, so two BackupOperationCycle objects with the same id share one
	 * entry; a null backup is ignored.
	 */
	private void addToTriedByBackupMap(
			BackupOperationCycle backupOperationCycle, RedoLogRequest logRequest)
	{
		if (null != backupOperationCycle)
		{
			logger.internal("Adding logrequest " + logRequest
					+ "already tried from backup "
					+ backupOperationCycle.getLabel());
			Set<RedoLogRequest> logRequests = triedFromBackups.get(backupOperationCycle.getId());
			if (null == logRequests)
			{
				logRequests = new HashSet<RedoLogRequest>();
			}
			logRequests.add(logRequest);
			triedFromBackups.put(backupOperationCycle.getId(), logRequests);
		}
	}

	private boolean alreadyTriedByBackup(
			BackupOperationCycle backupOperationCycle, RedoLogRequest logRequest)
	{
		boolean alreadyTried = false;
		if (null != backupOperationCycle && logRequest != null)
		{
			Set<RedoLogRequest> logRequests = triedFromBackups.get(backupOperationCycle.getId());
			if (null != logRequests && logRequests.contains(logRequest))
			{
				alreadyTried = true;
			}
			logger.internal("Checking if logrequest " + logRequest
					+ "already tried from backup :"
					+ backupOperationCycle.getLabel() + " : " + alreadyTried);

		}
		return alreadyTried;
	}

	/**
	 * Appends on every call, so the list length for a request equals the number of attempts made
	 * against that backup.
	 */
	private void addToAttemptedByBackupMap(
			BackupOperationCycle backupOperationCycle, RedoLogRequest logRequest)
	{
		if (null != backupOperationCycle)
		{
			logger.internal("Adding logrequest " + logRequest
					+ "already attempted from backup "
					+ backupOperationCycle.getLabel());
			ArrayList<RedoLogRequest> logRequests = attemptFromBackups.get(backupOperationCycle.getId());
			if (null == logRequests)
			{
				logRequests = new ArrayList<RedoLogRequest>();
			}
			logRequests.add(logRequest);
			attemptFromBackups.put(backupOperationCycle.getId(), logRequests);
		}
	}

	/**
	 * Counts equal entries; for a list [A, B, A] and request A the result is 2, which with a retry
	 * count of 2 makes alreadyRetriedByBackup true.
	 */
	private int getAttemptsByBackupCount(
			BackupOperationCycle backupOperationCycle, RedoLogRequest logRequest)
	{
		int count = 0;
		if (null != backupOperationCycle && logRequest != null)
		{
			ArrayList<RedoLogRequest> logRequests = attemptFromBackups.get(backupOperationCycle.getId());
			if (null != logRequests && logRequests.contains(logRequest))
			{
				for (RedoLogRequest request : logRequests)
				{
					if (logRequest.equals(request))
					{
						count++;
					}
				}

			}

		}
		logger.internal("Checking attempt count " + logRequest
				+ " from backup :" + backupOperationCycle.getLabel() + " : "
				+ count);
		return count;
	}

	private boolean alreadyAttemptedByBackup(BackupOperationCycle backupOperationCycle,
			RedoLogRequest logRequest)
	{
		boolean alreadyTried = false;
		if (null != backupOperationCycle && logRequest != null)
		{

			ArrayList<RedoLogRequest> logRequests = attemptFromBackups.get(backupOperationCycle.getId());
			if (null != logRequests && logRequests.contains(logRequest))
			{
				alreadyTried = true;
			}
			logger.internal("Checking if logrequest " + logRequest
					+ "already attempted from backup :"
					+ backupOperationCycle.getLabel() + " : " + alreadyTried);

		}
		return alreadyTried;
	}

	/**
	 * Only a null destination is ignored here, unlike addToTriedByDestination, which also skips
	 * empty strings.
	 */
	private void addToAttemptedByDestinationMap(String destination,
			RedoLogRequest logRequest)
	{
		if (null != destination)
		{
			logger.internal("Adding logrequest " + logRequest
					+ "already attempted from backup " + destination);
			ArrayList<RedoLogRequest> logRequests = attemptFromDestinations.get(destination);
			if (null == logRequests)
			{
				logRequests = new ArrayList<RedoLogRequest>();
			}
			logRequests.add(logRequest);
			attemptFromDestinations.put(destination, logRequests);
		}
	}

	/**
	 * Same counting as for backups: equal entries in the path's attempt list are summed.
	 */
	private int getAttemptsFromDestinationCount(String destination,
			RedoLogRequest logRequest)
	{
		int count = 0;
		if (null != destination && logRequest != null)
		{
			ArrayList<RedoLogRequest> logRequests = attemptFromDestinations.get(destination);
			if (null != logRequests && logRequests.contains(logRequest))
			{
				for (RedoLogRequest request : logRequests)
				{
					if (logRequest.equals(request))
					{
						count++;
					}
				}

			}

		}
		logger.internal("Checking attempt count " + logRequest
				+ " from destination :" + destination + " : " + count);
		return count;
	}

	private boolean alreadyAttemptedByDestination(String destination,
			RedoLogRequest logRequest)
	{
		boolean alreadyTried = false;
		if (null != destination && logRequest != null)
		{

			ArrayList<RedoLogRequest> logRequests = attemptFromDestinations.get(destination);
			if (null != logRequests && logRequests.contains(logRequest))
			{
				alreadyTried = true;
			}
			logger.internal("Checking if logrequest " + logRequest
					+ "already attempted from destination :" + destination
					+ " : " + alreadyTried);

		}
		return alreadyTried;
	}

	/**
	 * Shares the retry limit used per backup; with a limit of zero or less every check is true at
	 * once.
	 */
	private boolean alreadyRetriedByDestination(String destination,
			RedoLogRequest logRequest)
	{
		return getAttemptsFromDestinationCount(destination, logRequest) >= getRetryCount();
	}

	private boolean alreadyRetriedByDefaultDestination(RedoLogRequest logRequest)
	{
		return getAttemptsFromDefaultDestinationCount(logRequest) >= getRetryCount();
	}

	private boolean alreadyRetriedByBackup(BackupOperationCycle backup,
			RedoLogRequest logRequest)
	{
		return getAttemptsByBackupCount(backup, logRequest) >= getRetryCount();
	}

	/**
	 * Null requests, such as the first pass, are not counted, so the first pass is never capped.
	 */
	private void addToAttemptedByDefaultDestination(RedoLogRequest logRequest)
	{
		logger.internal("Adding logrequest " + logRequest
				+ "already attempted from default ");
		if (null != logRequest)
		{
			attemptFromActiveFilesystem.add(logRequest);
		}
	}

	/**
	 * Counts equal requests in the default destination's attempt list, in the same way as the per
	 * backup count.
	 */
	private int getAttemptsFromDefaultDestinationCount(RedoLogRequest logRequest)
	{
		int count = 0;
		if (logRequest != null)
		{
			ArrayList<RedoLogRequest> logRequests = attemptFromActiveFilesystem;
			if (null != logRequests && logRequests.contains(logRequest))
			{
				for (RedoLogRequest request : logRequests)
				{
					if (logRequest.equals(request))
					{
						count++;
					}
				}

			}

		}
		logger.internal("Checking attempt count " + logRequest
				+ " from default destination :" + count);
		return count;
	}

	/**
	 * Looks only at attemptFromActiveFilesystem.
	 */
	private boolean alreadyAttemptedByDefaultDestination(RedoLogRequest logRequest)
	{
		boolean alreadyTried = false;
		if (logRequest != null)
		{

			ArrayList<RedoLogRequest> logRequests = attemptFromActiveFilesystem;
			if (null != logRequests && logRequests.contains(logRequest))
			{
				alreadyTried = true;
			}
			logger.internal("Checking if logrequest " + logRequest
					+ "already attempted from default destination :"
					+ alreadyTried);

		}
		return alreadyTried;
	}

	/**
	 * Iterates over a copy of the keys because disconnectBackup removes entries from connectionMap
	 * while the loop runs.
	 */
	private void doCleanUp()
	{
		Set<BackupOperationCycle> backupOperationCycles = new HashSet<BackupOperationCycle>();
		backupOperationCycles.addAll(connectionMap.keySet());
		for (BackupOperationCycle backup : backupOperationCycles)
		{
			disconnectBackup(backup);
		}
	}

	/**
	 * Control files use the same batch-by-batch recovery with the same target.
	 */
	protected boolean recoverControlFilesBatchByBatch(
			RecoveryTarget recoveryTarget)
	{
		return recoverDatabaseBatchByBatch(recoveryTarget);

	}

	/**
	 * Searches backups for the missing log, starting with the latest covering backup and, if that
	 * gives no progress, trying the other covering backups in the order the repository returns
	 * them.
	 */
	private RedoLogRequest performRecoveryForRecoveryTarget(
			RecoveryTarget recoveryTarget, RedoLogRequest logRequest)
	{
		RedoLogRequest newLogRequest = logRequest;
		// Nothing more to gain from backups, so the request goes back unchanged to the caller's
		// next search.
		if (alreadyTriedFromAllBackup(newLogRequest))
		{
			return newLogRequest;
		}
		// The repository is asked for the latest backup of this profile that holds the thread and
		// change number.
		BackupOperationCycle latestBackupForRedologRequest = identifyLatestBackupForRedoLogRequest(logRequest);
		if (null != latestBackupForRedologRequest)
		{
			if (!alreadyTriedByBackup(latestBackupForRedologRequest,
					newLogRequest))
			{
				logger.info(PROCESS_OPERATION_RESTORE_REDO_LOG_FOUND_IN_ARCHIVELOG_BACKUP,
						logRequest.getThreadNumber(),
						logRequest.getChangeNumber(),
						latestBackupForRedologRequest.getLabel());

				newLogRequest = performRecoveryForRecoveryTarget(latestBackupForRedologRequest,
						recoveryTarget, logRequest);
				logger.internal("Redolog Request received after recovery using backup.. "
						+ newLogRequest);

			}
			// No progress means the same request came back, its change number did not move, or it
			// was already exhausted in all destinations; for example, a request for thread 1,
			// change 5000 returned unchanged sends the search to the other covering backups.
			if (null != newLogRequest
					&& (newLogRequest.equals(logRequest)
							|| alreadyTriedFromAllDestinations(newLogRequest) || newLogRequest.getChangeNumber() == logRequest.getChangeNumber()))
			{
				logger.info(PROCESS_OPERATION_RESTORE_REDO_LOG_NOT_FOUND_IN_ARCHIVELOG_BACKUP,
						newLogRequest.getThreadNumber(),
						newLogRequest.getChangeNumber(),
						latestBackupForRedologRequest.getLabel());

				List<BackupOperationCycle> backups;
				backups = identifyBackupsForRedoLogRequest(newLogRequest);
				// The latest backup was just tried, so it is dropped from the candidates.
				backups.remove(latestBackupForRedologRequest);
				if (backups.isEmpty())
				{
					logger.info(PROCESS_OPERATION_RESTORE_REDO_LOG_REQUIRED_FOR_COMPLETE_RECOVERY,
							newLogRequest.getThreadNumber(),
							newLogRequest.getChangeNumber(),
							latestBackupForRedologRequest.getLabel());
				}
				// Backups that return the same request are skipped over; the first one that
				// changes the request or finishes recovery ends the loop.
				RedoLogRequest logRequestCurrent = newLogRequest;
				for (BackupOperationCycle backup : backups)
				{
					if (alreadyTriedByBackup(backup, newLogRequest))
					{
						continue;
					}
					logger.info(PROCESS_OPERATION_RESTORE_REDO_LOG_FOUND_IN_ARCHIVELOG_BACKUP,
							newLogRequest.getThreadNumber(),
							newLogRequest.getChangeNumber(),
							backup.getLabel());

					if (backup != null)
					{
						newLogRequest = performRecoveryForRecoveryTarget(backup,
								recoveryTarget, newLogRequest);
						if (null != newLogRequest)
						{
							logger.info(PROCESS_OPERATION_RESTORE_REDO_LOG_NOT_FOUND_IN_ARCHIVELOG_BACKUP,
									newLogRequest.getThreadNumber(),
									newLogRequest.getChangeNumber(),
									backup.getLabel());
						}
					}
					if (null != newLogRequest
							&& logRequestCurrent.equals(newLogRequest))
					{
						continue;
					}
					break;
				}
			}
		}
		else
		{
			// No backup holds this log at all, so it is marked exhausted for backups and
			// alreadyTriedEverywhere can become true.
			addToTriedFromAllBackup(newLogRequest);
			logger.info(PROCESS_OPERATION_RESTORE_REDO_LOG_NOT_FOUND_IN_ANY_BACKUP,
					newLogRequest.getThreadNumber(),
					newLogRequest.getChangeNumber());

		}
		// When nothing advanced, the request is marked exhausted so later loop passes skip the
		// backup search.
		if (logRequest.equals(newLogRequest))
		{
			addToTriedFromAllBackup(logRequest);
		}
		return newLogRequest;
	}

	/**
	 * Tries to reach a consistent state using only the restored backup or its included archive log
	 * backup, and falls back to full batch-by-batch recovery bounded by the MPITR SCN or untilSCN.
	 */
	protected boolean recoverToEarliestConsistentState(
			RecoveryTarget recoveryTarget, Long untilSCN)
	{
		try
		{
			BackupOperationCycle usingBackupOperationCycle = srcBackupOpCycle;
			RedoLogRequest logRequest = null;
			Long mPITR = null;
			// The MPITR SCN is queried only for an archive-log-mode database restored from a
			// backup that is not hot; otherwise it stays null.
			if (sourceDatabase.getIsInArchiveLogMode()
					&& !srcBackupOpCycle.getIsHotBackup())
			{
				mPITR = databaseSession.queryMPITRSCN(sourceDatabase);
			}
			// A partial-scope database backup relies on its included archive log backup; if that
			// is missing or unusable, recovery goes straight to the SCN-bounded path.
			if (!srcBackupOpCycle.getScope().isFull())
			{

				if (srcBackupOpCycle instanceof DatabaseBackupOperationCycle)
				{
					DatabaseBackupOperationCycle databaseBackupOperationCycle = (DatabaseBackupOperationCycle) srcBackupOpCycle;

					if (null != databaseBackupOperationCycle.getIncludedArchivelogBackup()
							&& checkIfBackupCanBeUsed(databaseBackupOperationCycle.getIncludedArchivelogBackup()))
					{
						usingBackupOperationCycle = databaseBackupOperationCycle.getIncludedArchivelogBackup();
						// tryOnlyFromBackup is true, so this recovery draws on the backup's logs
						// alone.
						logRequest = performRecoveryForRecoveryTarget(usingBackupOperationCycle,
								recoveryTarget, null, true, true);
					}
					else
					{
						return recoverUntilMPITRSCN(recoveryTarget, mPITR,
								untilSCN);
					}
				}
			}
			else
			{
				logRequest = performRecoveryForRecoveryTarget(usingBackupOperationCycle,
						recoveryTarget, null, true, true);
			}

			// No outstanding request means the database is already consistent.
			if (null == logRequest)
			{
				logger.info(PROCESS_OPERATION_RESTORE_RECOVERY_SUCCEEDED);
				return true;
			}

			return recoverUntilMPITRSCN(recoveryTarget, mPITR, untilSCN);
		}
		finally
		{
			// Disconnects backups connected by the calls above; the fallback path also cleans up
			// in its own finally block.
			doCleanUp();
		}

	}

	/**
	 * A backup is unusable when it is null, or when it is free and its protection state is not
	 * protected, which matches the cases connectBackup cannot connect.
	 */
	private boolean checkIfBackupCanBeUsed(
			BackupOperationCycle backupOperationCycle)
	{
		if (null == backupOperationCycle)
		{
			return false;
		}

		if (backupOperationCycle.getIsFree()
				&& !backupOperationCycle.getProtectionState().isProtected())
		{
			return false;
		}
		return true;
	}

	/**
	 * Picks the upper bound: mPITR 1200 with untilSCN 1500 gives 1500, mPITR 1200 with untilSCN
	 * 900 keeps 1200, and a null or zero mPITR takes untilSCN; if both end up null or zero, the
	 * recovery point is left as given.
	 */
	public boolean recoverUntilMPITRSCN(RecoveryTarget recoveryTarget,
			Long mPITR, Long untilSCN)
	{
		// Changes below go to this new object, so the caller's target keeps its recovery point and
		// log definition.
		RecoveryTarget redefinedRecoveryTarget = new RecoveryTarget(recoveryTarget);

		// Either take untilSCN or the control choice MPITR as upper bound
		if (mPITR == null || mPITR.longValue() == 0
				|| (untilSCN != null && untilSCN > mPITR))
		{
			mPITR = untilSCN;
		}

		// else stays mPITR and is used as upper bound
		if (null != mPITR && 0!=mPITR)
		{
			redefinedRecoveryTarget.setRecoveryPoint(new SCNRecoveryPoint(mPITR));
		}
		logger.info(
				PROCESS_OPERATION_RESTORE_RECOVER_UNTIL_END_BACKUP_S_C_N,
				mPITR, sourceDatabase.getName());
		// Forces automatic redo log handling before starting the batch-by-batch loop.
		redefinedRecoveryTarget.setLogDefinition(RedoLogDefinition.AUTOMATIC);
		return recoverDatabaseBatchByBatch(redefinedRecoveryTarget);
	}

	/**
	 * Backup searches from the main loop always run in non-final mode and may also use logs
	 * outside the backup.
	 */
	private RedoLogRequest performRecoveryForRecoveryTarget(
			BackupOperationCycle backupOperationCycle,
			RecoveryTarget recoveryTarget, RedoLogRequest logRequest)
	{
		return performRecoveryForRecoveryTarget(backupOperationCycle,
				recoveryTarget, logRequest, false, false);

	}

	/**
	 * Read from configuration on every call; the same limit is used for backups, destinations and
	 * the default destination.
	 */
	private int getRetryCount()
	{
		return ConfigManager.getConfigManager().getConfigAsInt(ConfigManager.ConfigEnum.RECOVERY_RETRYCOUNT_ARCHIVELOG_PERBACKUP);
	}

	/**
	 * Runs recovery with this backup connected and returns the request left over. With a retry
	 * count of 3, the first two calls for the same request and backup go on to run recovery, and
	 * the third records the request as tried and returns.
	 */
	private RedoLogRequest performRecoveryForRecoveryTarget(
			BackupOperationCycle backupOperationCycle,
			RecoveryTarget recoveryTarget, RedoLogRequest logRequest,
			boolean lastBatch, boolean tryOnlyFromBackup)
	{
		if (alreadyTriedByBackup(backupOperationCycle, logRequest))
		{
			return logRequest;
		}
		// The attempt is recorded before the limit is checked, so the current call counts toward
		// the limit.
		addToAttemptedByBackupMap(backupOperationCycle, logRequest);
		if (alreadyRetriedByBackup(backupOperationCycle, logRequest))
		{
			addToTriedByBackupMap(backupOperationCycle, logRequest);
			return logRequest;
		}

		RedoLogRequest newLogRequest = logRequest;
		try
		{
			// Returns the existing pair if the backup is already in use; null means it could not
			// be connected, and the request then returns unchanged.
			ArchivelogConnectionPair archivelogConnectionPair = connectBackup(backupOperationCycle);
			if (null != archivelogConnectionPair)
			{
				logger.info(PROCESS_OPERATION_RESTORE_PERFORM_RECOVERY_USING_BACKUP,
						backupOperationCycle.getLabel());

				// Every connected backup is passed, not just this one, and lastBatch is always
				// false here.
				newLogRequest = executeRecoveryForRecoveryTarget(sourceDatabase,
						recoveryTarget, false, tryOnlyFromBackup);
				// Prunes backups that can no longer supply the log just requested.
				checkIfNotRequiredAndDisconnectConnectedBackups(newLogRequest);
			}
		}
		catch (Exception e)
		{
			// Connection failures are logged inside connectBackup; only recovery errors reach this
			// wrapper.
			throw new OperationException(e);
		}
		finally
		{
			// Marks the result, not the input, as tried for this backup, so a backup that returns
			// the same request is skipped from then on.
			addToTriedByBackupMap(backupOperationCycle, newLogRequest);
		}
		return newLogRequest;
	}

	/**
	 * For each connected backup, builds the last log per thread that the backup holds and drops
	 * the ones already failed or lower than a failed request on the same thread. For example, a
	 * backup ending thread 1 at change 800 is disconnected when the new request is thread 1,
	 * change 900. Errors are logged and never thrown.
	 */
	private void checkIfNotRequiredAndDisconnectConnectedBackups(
			RedoLogRequest newLogRequest)
	{
		try
		{
			if (doNotDisconnectBackups)
			{
				return;
			}
			if (null == newLogRequest)
			{
				return;
			}
			logger.internal("Checking log request " + newLogRequest
					+ " to disconnect backups");

			// A copy is iterated because disconnectBackup removes entries from connectionMap.
			Set<BackupOperationCycle> backupOperationCycles = new HashSet<BackupOperationCycle>(connectionMap.keySet());
			for (BackupOperationCycle backup : backupOperationCycles)
			{
				boolean disconnectBackup = false;
				logger.internal("Checking if backup can be disconnected "
						+ backup.getLabel());
				// Maps thread number to the last archive log change number held in this backup.
				Map<Long, Long> lastArchivelogChangeNumberofBackup = repository.getRepositoryManager().databaseQuery.queryLastArchivelogThreadChangeNumberForBackup(backup);
				Set<RedoLogRequest> logsNotAvailableInBackup = new HashSet<RedoLogRequest>();
				if (null != triedFromBackups.get(backup.getId()))
				{
					logsNotAvailableInBackup.addAll(triedFromBackups.get(backup.getId()));
				}
				RedoLogRequest maxRequest = null;
				Set<RedoLogRequest> logsAvailableInBackup = new HashSet<RedoLogRequest>();
				for (Long threadNumber : lastArchivelogChangeNumberofBackup.keySet())
				{
					Long changeNumber = lastArchivelogChangeNumberofBackup.get(threadNumber);
					RedoLogRequest lastLogInBackup = new RedoLogRequest(threadNumber,
							changeNumber);
					maxRequest = (maxRequest == null || maxRequest.getChangeNumber() <= lastLogInBackup.getChangeNumber()) ? lastLogInBackup
							: maxRequest;
					logger.internal("Logs available in backup " + lastLogInBackup);
					logsAvailableInBackup.add(lastLogInBackup);
					// A backup's last log that was already requested from it and failed cannot
					// help again.
					if (logsNotAvailableInBackup.contains(lastLogInBackup))
					{
						logger.internal("Logs available in backup but already tried and failed : "
								+ lastLogInBackup);
						logsAvailableInBackup.remove(lastLogInBackup);
						continue;
					}
					if (!Utils.isEmpty(logsNotAvailableInBackup))
					{
						for (RedoLogRequest notAvailable : logsNotAvailableInBackup)
						{
							// A log ending below a failed request on the same thread is too old to
							// help.
							if (lastLogInBackup.getThreadNumber() == notAvailable.getThreadNumber()
									&& (lastLogInBackup.getChangeNumber() < notAvailable.getChangeNumber()))
							{
								logger.internal("Logs available in backup "
										+ lastLogInBackup
										+ " but less than notavailable redo "
										+ notAvailable);
								logsAvailableInBackup.remove(lastLogInBackup);
							}
						}
					}
				}
				// Nothing useful remains in this backup.
				if (Utils.isEmpty(logsAvailableInBackup))
				{
					disconnectBackup = true;
				}
				else if (!Utils.isEmpty(logsAvailableInBackup))
				{
					// A single remaining log on the new request's thread but below its change
					// number cannot satisfy it.
					if (logsAvailableInBackup.size() == 1)
					{
						Iterator<RedoLogRequest> redos = logsAvailableInBackup.iterator();

						RedoLogRequest availableRedoinBackup = redos.next();
						if ((availableRedoinBackup.getThreadNumber() == newLogRequest.getThreadNumber())
								&& (availableRedoinBackup.getChangeNumber() < newLogRequest.getChangeNumber()))
						{
							disconnectBackup = true;
						}
					}

					// Any remaining log below a request already attempted from this backup on the
					// same thread also triggers disconnection.
					ArrayList<RedoLogRequest> redosAttempted = attemptFromBackups.get(backup.getId());
					if (!Utils.isEmpty(redosAttempted))
					{
						for (RedoLogRequest availableInBackup : logsAvailableInBackup)
						{
							for (RedoLogRequest attemptedByBackup : redosAttempted)
							{
								if ((availableInBackup.getThreadNumber() == attemptedByBackup.getThreadNumber())
										&& (availableInBackup.getChangeNumber() < attemptedByBackup.getChangeNumber()))
								{
									disconnectBackup = true;
								}
							}
						}
					}
				}
				if (disconnectBackup)
				{
					disconnectBackup(backup);
					continue;
				}
				// Kept backups with their own connection are only logged; reused mounts have no
				// artifact and log nothing.
				ArchivelogConnectionPair archivelogConnectionPair = connectionMap.get(backup);
				if (null != archivelogConnectionPair
						&& archivelogConnectionPair.connectionArtifact != null)
				{
					logger.info(PROCESS_OPERATION_RESTORE_SKIP_DISCONNECT,
							backup.getLabel());

				}
			}
		}
		catch (Exception e)
		{
			logger.error(
					PROCESS_OPERATION_RESTORE_ERROR_DIS_CONNECTING_BACKUP,
					e, "");
		}
	}

	/**
	 * Runs one recovery call with all connected backups' archive logs and returns the next log the
	 * database asks for, or null.
	 */
	private RedoLogRequest executeRecoveryForRecoveryTarget(
			DatabaseInstanceContainer database, RecoveryTarget recoveryTarget,
			boolean lastBatch, boolean tryOnlyFromBackup)
	{
		logger.internal("Execute recovery  workunit with all connected backups");
		// Keyed by each backup's database container, so one ConnectionInfo per container is
		// passed.
		Map<DatabaseInstanceContainer, ConnectionInfo> map = new HashMap<DatabaseInstanceContainer, ConnectionInfo>();
		Set<String> backupsUsedLabels = new HashSet<String>();
		Set<BackupOperationCycle> backupOperationCycles = connectionMap.keySet();
		for (BackupOperationCycle backupOperationCycle : backupOperationCycles)
		{
			ArchivelogConnectionPair archivelogConnectionPair = connectionMap.get(backupOperationCycle);
			if (null != archivelogConnectionPair)
			{
				DatabaseInstanceContainer archivedlogSource = backupOperationCycle.getDatabaseInstanceContainer();
				ConnectionInfo archivelogConnectionInfo = archivelogConnectionPair.getConnectionInfo();
				backupsUsedLabels.add(backupOperationCycle.getLabel());
				map.put(archivedlogSource, archivelogConnectionInfo);
			}
		}
		if (!Utils.isEmpty(backupsUsedLabels))
		{
			logger.info(PROCESS_OPERATION_RESTORE_PERFORM_RECOVERY_USING_ALL_CONNECTED_BACKUPS,
					StringUtils.collectionToString(backupsUsedLabels, ","));
		}
		RedoLogRequest logRequest = databaseSession.executeDatabaseRecoveryWithBackup(
				database, map, recoveryTarget, lastBatch, tryOnlyFromBackup);
		if(logRequest != null)
		{
			// A request that already reaches the recovery point ends the search: it is stored in
			// requiredRedoBeyondTarget and null is returned, so callers stop looking for it.
			if(recoveryTarget.getRecoveryPoint().isReachedBy(logRequest.getChangeNumber(), logRequest.getDate()))
			{
				RecoveryPoint recoveryPoint = recoveryTarget.getRecoveryPoint();
				if(recoveryPoint.isEarliestConsistent() || recoveryPoint instanceof SCNRecoveryPoint || recoveryPoint instanceof DateRecoveryPoint)	
				{
					logger.debug(PROCESS_OPERATION_RESTORE_RECOVERY_NOT_SUFFICIENT);	
					requiredRedoBeyondTarget = logRequest;
					logRequest = null;
				}
			}
		}
		return logRequest;
	}

	/**
	 * Default destination first; the archive destinations are consulted only if a log is still
	 * missing.
	 */
	private RedoLogRequest performAutomaticRecovery(
			RecoveryTarget recoveryTarget, RedoLogRequest logRequest,
			boolean lastBatch)
	{
		RedoLogRequest newLogRequest = logRequest;
		newLogRequest = performAutomaticRecoveryFromDefaultDestination(recoveryTarget,
				newLogRequest, lastBatch);
		if (null != newLogRequest)
		{
			newLogRequest = performAutomaticRecoveryFromArchivelogDestinations(recoveryTarget,
					newLogRequest, lastBatch);
		}
		return newLogRequest;
	}

	/**
	 * Runs plain recovery for a request not yet exhausted there, or for the first pass; the result
	 * is marked tried here, so the main loop will not rerun the same request against this
	 * destination.
	 */
	private RedoLogRequest performAutomaticRecoveryFromDefaultDestination(
			RecoveryTarget recoveryTarget, RedoLogRequest logRequest,
			boolean lastBatch)
	{
		RedoLogRequest newLogRequest = logRequest;

		// Over the retry limit: the request is marked exhausted and returned without running
		// recovery.
		if (alreadyRetriedByDefaultDestination(newLogRequest))
		{

			addToTriedByDefaultDestination(newLogRequest);
			return newLogRequest;
		}
		addToAttemptedByDefaultDestination(newLogRequest);
		// A null request only occurs on the first pass and always runs.
		if (null == logRequest || !alreadyTriedByDefaultDestination(logRequest))
		{
			logger.info(PROCESS_OPERATION_RESTORE_PERFORM_AUTOMATIC_RECOVERY_WITHOUT_BACKUP);
			newLogRequest = executeRecoveryForRecoveryTarget(sourceDatabase,
					recoveryTarget, lastBatch, false);
		}
		addToTriedByDefaultDestination(newLogRequest);
		return newLogRequest;
	}

	/**
	 * Always runs recovery, with lastBatch forced true whatever the argument says.
	 */
	private RedoLogRequest performFinalAutomaticRecovery(
			RecoveryTarget recoveryTarget, RedoLogRequest logRequest,
			boolean lastBatch)
	{
		RedoLogRequest newLogRequest = logRequest;
		logger.info(PROCESS_OPERATION_RESTORE_PERFORM_AUTOMATIC_RECOVERY_WITHOUT_BACKUP);
		newLogRequest = executeRecoveryForRecoveryTarget(sourceDatabase,
				recoveryTarget, true, false);
		return newLogRequest;
	}

	/**
	 * Builds the ordered, duplicate-free list of locations and tries them. For example, a single
	 * destination /arch1 plus location /ext gives {/ext}, while /arch1 and /arch2 plus /ext give
	 * all three. With no locations left, the request is marked exhausted for destinations.
	 */
	private RedoLogRequest performAutomaticRecoveryFromArchivelogDestinations(
			RecoveryTarget recoveryTarget, RedoLogRequest logRequest,
			boolean lastBatch)
	{

		Set<String> archiveDests = new LinkedHashSet<String>();
		if (alreadyTriedFromAllDestinations(logRequest))
		{
			return logRequest;
		}
		List<ArchivelogDestination> archivelogDestinations = databaseSession.getArchivelogDestinations();
		for (ArchivelogDestination archivelogDestination : archivelogDestinations)
		{
			// Standby targets and empty destinations are never used as recovery sources.
			if (!archivelogDestination.getTarget().isStandby() && !Utils.isEmpty(archivelogDestination.getDestination()))
			{
				String dest = archivelogDestination.getDestination();
				archiveDests.add(getDBRecoveryFileDest(dest));
			}
		}
		// A lone database destination is dropped, so only recoverFromLocations are tried in that
		// case.
		if (archiveDests.size() == 1)
		{
			archiveDests.clear();
		}

		if (null != recoverFromLocations)
		{
			logger.internal("External archivelogs locations "
					+ Arrays.toString(recoverFromLocations));
			for (String archiveDest : recoverFromLocations)
			{
				if (!Utils.isEmpty(archiveDest))
				{
					archiveDests.add(getDBRecoveryFileDest(archiveDest));
				}
			}
		}

		if (!Utils.isEmpty(archiveDests))
		{
			logRequest = tryAllDestinationPerLogRequest(archiveDests,
					recoveryTarget, logRequest);
		}
		else
		{
			addToTriedFromAllDestinations(logRequest);
		}

		return logRequest;
	}

	/**
	 * Replaces the USE_DB_RECOVERY_FILE_DEST keyword with the queried path; a query failure or an
	 * empty answer keeps the original string.
	 */
	private String getDBRecoveryFileDest(String actualDest)
	{
		String dest = actualDest;
		try
		{
			if (dest.equalsIgnoreCase("USE_DB_RECOVERY_FILE_DEST"))
			{
				dest = databaseSession.queryDBRecoveryFileDest();
			}
		}
		catch (Exception e)
		{
			logger.internal(
					"Error querying USE_DB_RECOVERY_FILE_DEST",
					e);
		}
		if (Utils.isEmpty(dest))
		{
			return actualDest;
		}
		return dest;
	}

	/**
	 * Repeats a full pass over the locations while each pass returns a different request. For
	 * example, A leads to B, then B comes back unchanged and the loop stops. The final non-null
	 * request is marked exhausted for all destinations.
	 */
	private RedoLogRequest tryAllDestinationPerLogRequest(
			Set<String> archivelogDestinationsPath, RecoveryTarget recoveryTarget,
			RedoLogRequest logRequest)
	{

		RedoLogRequest eachDestinationLogRequest;
		RedoLogRequest newLogRequest = logRequest;
		do
		{
			eachDestinationLogRequest = newLogRequest;

			if (null == newLogRequest
					|| alreadyTriedFromAllDestinations(newLogRequest))
			{
				break;
			}
			newLogRequest = tryAllDestinations(archivelogDestinationsPath,
					recoveryTarget, eachDestinationLogRequest);

		}
		while (null != newLogRequest
				&& !newLogRequest.equals(eachDestinationLogRequest));

		if (null != newLogRequest)
		{
			addToTriedFromAllDestinations(newLogRequest);
		}
		return newLogRequest;

	}

	/**
	 * Visits locations in insertion order. It skips those already tried for the incoming request,
	 * caps retries per path, and returns at once when recovery needs nothing more.
	 */
	private RedoLogRequest tryAllDestinations(
			Set<String> archivelogDestinationsPath, RecoveryTarget recoveryTarget,
			RedoLogRequest eachDestinationLogRequest)
	{
		RedoLogRequest newLogRequest = eachDestinationLogRequest;
		if (!Utils.isEmpty(archivelogDestinationsPath))
		{
			for (String archivelogDestination : archivelogDestinationsPath)
			{
				if (null != archivelogDestination
						&& !alreadyTriedByDestination(archivelogDestination,
								eachDestinationLogRequest))
				{
					// The retry count and the attempt record use the latest result, which can
					// differ from the incoming request after the first location.
					if (alreadyRetriedByDestination(archivelogDestination,
							newLogRequest))
					{
						addToTriedByDestination(archivelogDestination,
								newLogRequest);
						return newLogRequest;
					}
					addToAttemptedByDestinationMap(archivelogDestination,
							newLogRequest);

					newLogRequest = performAutomaticRecoveryFrom(recoveryTarget,
							archivelogDestination,
							archivelogDestinationsPath, false);
					if (null == newLogRequest)
					{
						return newLogRequest;
					}
					// The result is recorded per path, so a later pass skips this path for that
					// request.
					addToTriedByDestination(archivelogDestination,
							newLogRequest);
				}
			}
			return newLogRequest;
		}
		return newLogRequest;
	}

	/**
	 * Copies the target with this location as the log source and all locations as alternatives,
	 * then runs one recovery.
	 */
	private RedoLogRequest performAutomaticRecoveryFrom(
			RecoveryTarget recoveryTarget, String location,
			Set<String> allLocations, boolean lastBatch)
	{
		logger.info(PROCESS_OPERATION_RESTORE_PERFORM_AUTOMATIC_RECOVERY_FROM_LOCATION,
				location);
		RecoveryTarget revisedTarget = new RecoveryTarget(
				recoveryTarget.getRedoLogDefinition(),
				recoveryTarget.getRecoveryPoint(),
				recoveryTarget.getUsingClause(), location,
				recoveryTarget.getRecoveryScope(),
				recoveryTarget.getFilesOrTableSpaces());
		revisedTarget.setOtherLocations(allLocations);
		return executeRecoveryForRecoveryTarget(sourceDatabase,
				revisedTarget, lastBatch, false);
	}

	/**
	 * The caller removes entries from the returned list, so it must be a modifiable list.
	 */
	private List<BackupOperationCycle> identifyBackupsForRedoLogRequest(
			RedoLogRequest logRequest)
	{
		logger.internal("identify Backup For RedoLogRequest" + logRequest);
		return getRepository().getRepositoryManager().databaseQuery.queryBackupForThreadChangeNumber(
				getProfile(), logRequest.getThreadNumber(),
				logRequest.getChangeNumber());
	}

	/**
	 * Finds the most recent backup in the profile holding the given thread and change number, or
	 * null when none does.
	 */
	private BackupOperationCycle identifyLatestBackupForRedoLogRequest(
			RedoLogRequest logRequest)
	{
		return getRepository().getRepositoryManager().databaseQuery.queryLatestBackupForThreadChangeNumber(
				getProfile(), logRequest.getThreadNumber(),
				logRequest.getChangeNumber());
	}

	/**
	 * Disconnects only pairs that own an artifact, removes the backup from connectionMap, and
	 * evicts every backup except the source from the repository; errors are logged so cleanup
	 * continues with the next backup.
	 */
	private void disconnectBackup(BackupOperationCycle backupOperationCycle)
	{
		String label = null;
		try
		{
			label = backupOperationCycle.getLabel();
			ArchivelogConnectionPair archivelogConnectionPair = connectionMap.get(backupOperationCycle);
			if (null != archivelogConnectionPair
					&& archivelogConnectionPair.connectionArtifact != null)
			{
				logger.info(PROCESS_OPERATION_RESTORE_DISCONNECT_BACKUP,
						backupOperationCycle.getLabel());

				hostSession.performDisconnect(archivelogConnectionPair.connectionArtifact);
			}
			connectionMap.remove(backupOperationCycle);
			if (!backupOperationCycle.getId().equals(srcBackupOpCycle.getId()))
			{
				// Evict every backup other than the source backup from the repository
				getRepository().evict(backupOperationCycle);
			}
		}
		catch (Exception e)
		{
			logger.error(
					PROCESS_OPERATION_RESTORE_ERROR_DIS_CONNECTING_BACKUP, e,
					label);
		}
	}

	/**
	 * Tries, in order: an existing pair, an existing mount on this host (reused with a null
	 * artifact), a primary connection for a backup that is not free, and a secondary connection
	 * for a free protected backup. Otherwise it returns null; errors are logged and also yield
	 * null.
	 */
	private ArchivelogConnectionPair connectBackup(
			BackupOperationCycle backupOperationCycle)
	{
		String label = null;
		logger.internal("Connecting backup " + backupOperationCycle.getId());
		ArchivelogConnectionPair connectionPair = null;
		try
		{
			label = backupOperationCycle.getLabel();
			connectionPair = connectionMap.get(backupOperationCycle);
			if (connectionPair != null)
			{
				logger.info(PROCESS_OPERATION_RESTORE_USING_BACKUP_CONNECTED_ALREADY,
						backupOperationCycle.getLabel());
				return connectionPair;
			}

			if (backupOperationCycle.isMounted())
			{
				logger.internal("Backup already mounted : "
						+ backupOperationCycle.getLabel());
				try
				{
					// A mount on another host, or a failed lookup, falls through to making a new
					// connection.
					String mountedHost = backupOperationCycle.getActiveMountedBy().getHostRunUpon();
					String currentHost = sourceOperationCycle.getHostRunUpon();
					logger.info(PROCESS_OPERATION_RESTORE_BACKUP_MOUNTED_ON_HOST,
							mountedHost);
					logger.internal("Currently running on host : "
							+ currentHost);

					if (mountedHost != null
							&& currentHost != null
							&& com.soltevo.common.util.Utils.hostEquals(currentHost,
									mountedHost))
					{
						ConnectionInfo connectionInfo = ShowOperation.getConnectionInfo(backupOperationCycle,
								snapFileArtifactInspector);
						connectionPair = new ArchivelogConnectionPair(
								connectionInfo, null);
						connectionMap.put(backupOperationCycle, connectionPair);
						logger.info(PROCESS_OPERATION_RESTORE_USING_BACKUP_CONNECTED_ALREADY,
								backupOperationCycle.getLabel());
						return connectionPair;
					}
				}
				catch (Exception e)
				{
					logger.error(PROCESS_OPERATION_RESTORE_ERROR_CONNECTING_BACKUP, e, label);
				}
			}

			// A backup that is not free is connected from primary with no copy id.
			if (!backupOperationCycle.getIsFree())
			{
				connectionPair = connectBackup(backupOperationCycle, false, null);
				return connectionPair;
			}
			if (backupOperationCycle.getProtectionState().isProtected())
			{
				// Connect from secondary; the source backup uses its own copy id
				Integer copyId = null;
				if (srcBackupOpCycle.equals(backupOperationCycle))
				{
					copyId = backupCopyId;
				}
				else
				{
					List<BackupLocation> backupLocations = backupDatasetUtils.getBackupLocations(backupOperationCycle);
					if (!backupLocations.isEmpty())
					{
						BackupLocation firstLocation = backupLocations.get(0);
						// With no locations, copyId stays null and the secondary connect is still
						// made.
						copyId = firstLocation.getBackupCopyId();// pick first location
					}
				}
				connectionPair = connectBackup(backupOperationCycle, true,
						copyId);
			}

		}
		catch (Exception e)
		{
			logger.error(
					PROCESS_OPERATION_RESTORE_ERROR_CONNECTING_BACKUP, e,
					label);
		}
		return connectionPair;
	}

	/**
	 * Connects only the archived log files of the backup's container, with no space reservation; a
	 * backup without archived logs yields null and nothing is connected. A successful pair is
	 * stored so later recoveries use it and cleanup disconnects it.
	 */
	private ArchivelogConnectionPair connectBackup(
			BackupOperationCycle backupOperationCycle, boolean fromSecondary,
			Integer copyId)
	{

		logger.internal("Connecting backup " + backupOperationCycle.getId());
		ArchivelogConnectionPair connectionPair = null;
		String label = null;
		try
		{
			label = backupOperationCycle.getLabel();
			DatabaseInstanceContainer container = backupOperationCycle.getDatabaseInstanceContainer();
			Set<FileContainer> containers = container.filesSet(FileContainerType.ARCHIVED_LOG);
			if (null != containers && !containers.isEmpty())
			{
				logger.info(PROCESS_OPERATION_RESTORE_MOUNT_BACKUP,
						backupOperationCycle.getLabel(),
						sourceOperationCycle.getHostRunUpon());

				ConnectResult archivedLogConnectResult = hostSession.performConnect(backupOperationCycle.getSnapPointGroup().getTypedArtifact(),
						containers, null, SpaceReservation.NO, fromSecondary,
						copyId, true);
				ConnectionArtifact archivedLogConnectionArtifact = archivedLogConnectResult.getConnectionArtifact();
				ConnectionInfo archivedLogConnectionInfo = snapFileArtifactInspector.inspectConnection(archivedLogConnectionArtifact);
				connectionPair = new ArchivelogConnectionPair(
						archivedLogConnectionInfo,
						archivedLogConnectionArtifact);
				connectionMap.put(backupOperationCycle, connectionPair);
			}
		}
		catch (Exception e)
		{
			logger.error(
					PROCESS_OPERATION_RESTORE_ERROR_CONNECTING_BACKUP, e,
					label);
		}
		return connectionPair;

	}

	private void recoveryPreview()
	{
	}

	/**
	 * Used for the covering-backup queries and for evicting disconnected backups.
	 */
	public Repository getRepository()
	{
		return repository;
	}

	public void setRepository(Repository repository)
	{
		this.repository = repository;
	}

	/**
	 * The profile scopes the repository queries that find backups holding a given log.
	 */
	public Profile getProfile()
	{
		return profile;
	}

	public void setProfile(Profile profile)
	{
		this.profile = profile;
	}
}

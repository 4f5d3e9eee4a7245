/*
 * Serves the SMO web-service calls by running each one as a server operation. Almost every method
 * builds an inline ServerOperationRunner with a synchronous or asynchronous dispatcher and the
 * shared operationManager, and creates the real Operable inside createOperable from the remote or
 * internal factory. Paged listings use a Start, Next, End protocol keyed by the operation id that
 * operationManager keeps. Backups, restores, deletes and scheduled runs are chained through
 * ServerOperationsRunner, with prune, consolidate and recovery-status steps that config and input
 * can switch off. Successful profile and schedule changes are copied into the in-process
 * SMOScheduler, and clone splits are tracked through CloneSplitController and a
 * CloneSplitSequenceThread for each split.
 */
package com.soltevo.dlm.server.soap;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.remote.RemoteObjectFactoryFactory;
import com.soltevo.common.remote.jvm.JvmLauncherFactory;
import com.soltevo.common.util.CollectionUtils;
import com.soltevo.dlm.api.soap.ArchivelogPruneInfo;
import com.soltevo.dlm.api.soap.ArchivelogSettingsInfo;
import com.soltevo.dlm.api.soap.ArchivelogStructureQueryResult;
import com.soltevo.dlm.api.soap.BackupInfo;
import com.soltevo.dlm.api.soap.BackupListResult;
import com.soltevo.dlm.api.soap.BackupLocationListResult;
import com.soltevo.dlm.api.soap.ChainedOperationStatusResult;
import com.soltevo.dlm.api.soap.CloneInfo;
import com.soltevo.dlm.api.soap.CloneListResult;
import com.soltevo.dlm.api.soap.CloneSplitResult;
import com.soltevo.dlm.api.soap.CloneSplitStopResult;
import com.soltevo.dlm.api.soap.CloneTemplateResult;
import com.soltevo.dlm.api.soap.DataBackupInfo;
import com.soltevo.dlm.api.soap.DatabaseStructureQueryResult;
import com.soltevo.dlm.api.soap.DatasetInfo;
import com.soltevo.dlm.api.soap.DateResult;
import com.soltevo.dlm.api.soap.DumpResult;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.GetArtifactsResult;
import com.soltevo.dlm.api.soap.HistoryInfo;
import com.soltevo.dlm.api.soap.HistoryListResult;
import com.soltevo.dlm.api.soap.HistoryOperationInfo;
import com.soltevo.dlm.api.soap.HistoryRetentionInfo;
import com.soltevo.dlm.api.soap.HistoryShowResult;
import com.soltevo.dlm.api.soap.OperationListResult;
import com.soltevo.dlm.api.soap.OperationShowResult;
import com.soltevo.dlm.api.soap.PluginCheckResult;
import com.soltevo.dlm.api.soap.PluginContentResult;
import com.soltevo.dlm.api.soap.PluginListResult;
import com.soltevo.dlm.api.soap.ProfileInfo;
import com.soltevo.dlm.api.soap.ProfileListResult;
import com.soltevo.dlm.api.soap.ProfileMapInfo;
import com.soltevo.dlm.api.soap.ProfileNotificationInfo;
import com.soltevo.dlm.api.soap.ProtectionPolicyListResult;
import com.soltevo.dlm.api.soap.RMANConnectionInfo;
import com.soltevo.dlm.api.soap.RecoveryType;
import com.soltevo.dlm.api.soap.RestoreFromSecondaryInfo;
import com.soltevo.dlm.api.soap.RestoreOperationStatusResult;
import com.soltevo.dlm.api.soap.RestoreSecondaryAccessPolicyResult;
import com.soltevo.dlm.api.soap.RetentionInfo;
import com.soltevo.dlm.api.soap.RetentionInfoResult;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.api.soap.SMO;
import com.soltevo.dlm.api.soap.ScheduleCreateInfo;
import com.soltevo.dlm.api.soap.ScheduleListResult;
import com.soltevo.dlm.api.soap.ScheduleResult;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.ScheduleTime;
import com.soltevo.dlm.api.soap.ServerStatusResult;
import com.soltevo.dlm.api.soap.SmRestoreResult;
import com.soltevo.dlm.api.soap.SplitEstimateResult;
import com.soltevo.dlm.api.soap.SplitStartResult;
import com.soltevo.dlm.api.soap.SplitStatusResult;
import com.soltevo.dlm.api.soap.StorageControllerListResult;
import com.soltevo.dlm.api.soap.VersionResult;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.JvmLaunchRequest;
import com.soltevo.dlm.api.soap.common.JvmLaunchResult;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.OperationStatusResult;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.StringResult;
import com.soltevo.dlm.auth.CredentialManager;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.process.common.ValidationUtils;
import com.soltevo.dlm.process.operation.ProfileListOperation;
import com.soltevo.dlm.process.operation.RepositoryInfoPersistence;
import com.soltevo.dlm.process.operation.RetentionPolicyUtils;
import com.soltevo.dlm.process.operation.SchedulerUtils;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.repository.schedule.ScheduleState;
import com.soltevo.dlm.server.AsynchOperationDispatcher;
import com.soltevo.dlm.server.Operable;
import com.soltevo.dlm.server.OperationManager;
import com.soltevo.dlm.server.SMOServer;
import com.soltevo.dlm.server.ServerOperationRunner;
import com.soltevo.dlm.server.ServerOperationsRunner;
import com.soltevo.dlm.server.SynchOperationDispatcher;
import com.soltevo.dlm.server.scheduler.SMOScheduler;
import com.soltevo.dlm.server.split.CloneSplitController;
import com.soltevo.dlm.server.split.CloneSplitSequenceThread;
import com.soltevo.dlm.server.split.CloneSplitStage;
import com.soltevo.dlm.ui.cli.dump.ThreadDumper;
import com.soltevo.dlm.ui.facade.PasswordlessConnectionInfo;
import com.soltevo.dlm.ui.facade.SmVolumeRestoreMode;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.GlobalContext;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersionInfo;
import com.soltevo.snapfile.api.restore.RestoreResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jws.WebService;

import lombok.SneakyThrows;

/**
 * The WebService annotation binds this class to the SMO endpoint interface and namespace. Method
 * signatures here must stay in step with SMO, because the annotation names that interface as the
 * contract that gets published.
 */
@WebService(endpointInterface = "com.soltevo.dlm.api.soap.SMO", targetNamespace = "http://vendor.example/smai/SMO")
@edu.umd.cs.findbugs.annotations.SuppressWarnings("DLS")
public class SMOImpl extends SnapManagerImpl implements SMO {
	public static final NALogger logger = NALogger.getLogger(SMOImpl.class);
	/**
	 * A shared success value with error code 0. The list End methods return this same instance
	 * whenever nothing fails, so every caller receives one object and it must never be changed in
	 * place.
	 */
	public static final SnapManagerResult GOOD_SMO_RESULT = new SnapManagerResult(0, null, null, null);
	/**
	 * Read once when the class loads and used only by getEndPointUrl. Every other method fetches
	 * ConfigManager.getConfigManager() at call time, so a change to that lookup affects only the
	 * endpoint port.
	 */
	private static final ConfigManager CONFIG_MANAGER = GlobalContext.getConfigManager();
	/**
	 * Each refresh kind has its own filter, so backup ids and profile names are screened
	 * independently. A request that filters down to nothing returns an empty result without
	 * running any operation.
	 */
	private RefreshRequestFilter backupRefreshRequestFilter;
	private RefreshRequestFilter profileRefreshRequestFilter;

	/**
	 * The in-process schedule store. It is updated only after the matching repository operation
	 * reports error code 0, so a failed operation leaves the scheduler unchanged.
	 */
	private SMOScheduler smoScheduler;
	/**
	 * Supplies the set of clone ids being split, the count of running splits, and the registry of
	 * split threads looked up by label or GUID.
	 */
	private CloneSplitController cloneSplitController;

	/**
	 * Sets up only the two refresh filters. smoScheduler and cloneSplitController stay null, so
	 * the scheduler, split, status and shutdown methods need an instance built with the other
	 * constructor.
	 */
	public SMOImpl() {
		super();
		this.backupRefreshRequestFilter = new RefreshRequestFilter();
		this.profileRefreshRequestFilter = new RefreshRequestFilter();
	}

	/**
	 * The full constructor wires in the scheduler and split controller and passes the three
	 * infrastructure collaborators on to SnapManagerImpl.
	 */
	public SMOImpl(OperationManager operationManager, RemoteObjectFactoryFactory remoteObjectFactoryFactory, JvmLauncherFactory jvmLauncherFactory, SMOScheduler smoScheduler, CloneSplitController cloneSplitController) {
		super(operationManager, remoteObjectFactoryFactory, jvmLauncherFactory);
		this.backupRefreshRequestFilter = new RefreshRequestFilter();
		this.profileRefreshRequestFilter = new RefreshRequestFilter();
		this.smoScheduler = smoScheduler;
		this.cloneSplitController = cloneSplitController;
		// Gives the controller a back-reference to this endpoint. It runs last, after both fields
		// are assigned, so the controller never sees an instance whose scheduler is still unset.
		this.cloneSplitController.setSMOInstance(this);
	}

	@Override
	public VersionResult getVersion() {
		// Error code 0, an empty error string and the compiled SmoVersionInfo.VERSION. No
		// operation is run, so this answers even while operationManager is busy.
		return new VersionResult(0, "", null, null, SmoVersionInfo.VERSION);
	}

	@Override
	public DateResult getDate() {
		// GregorianCalendar's no-arg constructor holds the server's current time in the default
		// time zone, so clients see the server clock rather than their own.
		return new DateResult(0, "", null, null, new GregorianCalendar());
	}

	@Override
	@SneakyThrows
	public SnapManagerResult profileCreate(final String profileName, final String password,
			final DatabaseConnectionInfo targetDbInfo, final String osAccount, final String osGroup,
			final RMANConnectionInfo rmanInfo, final String comment, RetentionInfo retentionInfo,
			final String snapnamePattern, final DatasetInfo datasetInfo,
			final ArchivelogSettingsInfo archivelogSettingsInfo,
			final ProfileNotificationInfo profileNotificationInfo, final HistoryInfo historyInfoArray[]) {

		// The retention input is converted before the runner is built. The anonymous
		// createOperable captures the converted collection, so a failure in the conversion
		// surfaces before any operation is dispatched.
		Collection<RetentionPolicyInfo> retentionPolicyInfos = RetentionPolicyUtils.getInstance()
                .extractRetentionPolicyInfos(retentionInfo);
		// Profile creation goes through AsynchOperationDispatcher, unlike profileCreateSynch
		// below, which is otherwise identical.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				// A null or empty history array becomes null rather than an empty set. A non-empty
				// array is copied into a HashSet, so entries that are equal by HistoryInfo.equals
				// collapse into one.
				Set<HistoryInfo> historyInfo = CollectionUtils.isEmpty(historyInfoArray) ? null : new HashSet<HistoryInfo>(Arrays.asList(historyInfoArray));
				return createRemoteOperationFactory().createProfileCreateOperation(snapManagerSession,
						profileName, password, targetDbInfo, osAccount, osGroup, rmanInfo, comment,
						retentionPolicyInfos, snapnamePattern, datasetInfo, archivelogSettingsInfo,profileNotificationInfo, historyInfo);
			}
		};

		final SnapManagerResult result = operationRunner.runOperation();
		// Error code 0 marks success. Only then is the repository descriptor resolved from the
		// profile name and every schedule the scheduler holds under that name is removed, so the
		// new profile starts with no schedules.
		if (result.getErrorCode() == 0) {
			RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
			smoScheduler.deleteSchedulesForProfile(rd, profileName);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult profileCreateSynch(final String profileName, final String password,
			final DatabaseConnectionInfo targetDbInfo, final String osAccount, final String osGroup,
			final RMANConnectionInfo rmanInfo, final String comment, RetentionInfo retentionInfo,
			final String snapnamePattern, final DatasetInfo datasetInfo,
			final ArchivelogSettingsInfo archivelogSettingsInfo,
			final ProfileNotificationInfo profileNotificationInfo, final HistoryInfo historyInfoArray[]) {

		Collection<RetentionPolicyInfo> retentionPolicyInfos = RetentionPolicyUtils.getInstance()
                .extractRetentionPolicyInfos(retentionInfo);
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				Set<HistoryInfo> historyInfo = CollectionUtils.isEmpty(historyInfoArray) ? null : new HashSet<HistoryInfo>(Arrays.asList(historyInfoArray));
				return createRemoteOperationFactory().createProfileCreateOperation(snapManagerSession,
						profileName, password, targetDbInfo, osAccount, osGroup, rmanInfo, comment,
						retentionPolicyInfos, snapnamePattern, datasetInfo, archivelogSettingsInfo, profileNotificationInfo, historyInfo);
			}
		};

		final SnapManagerResult result = operationRunner.runOperation();
		if (result.getErrorCode() == 0) {
			RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
			smoScheduler.deleteSchedulesForProfile(rd, profileName);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult profileUpdate(final String profileName, final String password,
			final DatabaseConnectionInfo targetDbInfo, final String osAccount, final String osGroup,
			final RMANConnectionInfo rmanInfo, final String comment, RetentionInfo retentionInfo,
			final String snapnamePattern, final DatasetInfo datasetInfo,
			final ArchivelogSettingsInfo archivelogRetentionInfo, final boolean removeRman,
			final boolean removeDataset, final ProfileNotificationInfo profileNotificationInfo, final HistoryInfo historyInfoArray[]) {

		Collection<RetentionPolicyInfo> retentionPolicyInfos = RetentionPolicyUtils.getInstance()
                .extractRetentionPolicyInfos(retentionInfo);
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				Set<HistoryInfo> historyInfo = CollectionUtils.isEmpty(historyInfoArray) ? null : new HashSet<HistoryInfo>(Arrays.asList(historyInfoArray));
				return createRemoteOperationFactory().createProfileUpdateOperation(snapManagerSession,
						profileName, password, targetDbInfo, osAccount, osGroup, rmanInfo, comment,
						retentionPolicyInfos, snapnamePattern, datasetInfo, archivelogRetentionInfo,
						removeRman, removeDataset, profileNotificationInfo, historyInfo);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public ProfileInfo profileShow(final String profileName) {
		// The single-profile read methods that follow (show, map) all use the synchronous
		// dispatcher and pass the session and profile name straight to the remote factory.
		ServerOperationRunner<ProfileInfo, Operable<ProfileInfo>> operationRunner = new ServerOperationRunner<ProfileInfo, Operable<ProfileInfo>>(
				ProfileInfo.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<ProfileInfo> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createProfileShowOperation(snapManagerSession,
						profileName);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public ProfileMapInfo profileMap(final String profileName) {
		ServerOperationRunner<ProfileMapInfo, Operable<ProfileMapInfo>> operationRunner = new ServerOperationRunner<ProfileMapInfo, Operable<ProfileMapInfo>>(
				ProfileMapInfo.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<ProfileMapInfo> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createProfileMapOperation(snapManagerSession,
						profileName);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult profileDelete(final String profileName, final boolean isForced) {
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createProfileDeleteOperation(snapManagerSession,
						profileName, isForced);
			}
		};

		final SnapManagerResult result = operationRunner.runOperation();
		// Once the profile is gone, its schedules are dropped from the scheduler too. The
		// descriptor is still resolved by profile name after the deletion, from the session
		// credentials.
		if (result.getErrorCode() == 0) {
			RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
			smoScheduler.deleteSchedulesForProfile(rd, profileName);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult profileRefresh(final String[] profileNames) {
		// The filter decides which requested names still need work. If it returns an empty array,
		// a fresh default SnapManagerResult goes back and no operation is created.
		Object[] profileNamesToRefresh = profileRefreshRequestFilter.filter(profileNames);
		if (profileNamesToRefresh.length == 0) {
			return new SnapManagerResult();
		}
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				// Utils.toStringSet turns the filtered Object array back into the Set of names
				// that the refresh operation expects.
				return createRemoteOperationFactory().createProfileRefreshOperation(
						snapManagerSession, Utils.toStringSet(profileNamesToRefresh));
			}
		};

		return operationRunner.runOperation();
	}

	/**
	 * Begin a ProfileListOperation with a given max elements to return.
	 * 
	 * @param maxElementsToReturn the maximum number of elements to return
	 * 
	 * @return ProfileListResult
	 */
	@Override
	public ProfileListResult profileListStart(final int maxElementsToReturn) {

		// Opens a paged profile listing. The result's operation id is what profileListNext and
		// profileListEnd use to find the same operation again.
		ServerOperationRunner<ProfileListResult, Operable<ProfileListResult>> operationRunner = new ServerOperationRunner<ProfileListResult, Operable<ProfileListResult>>(
				ProfileListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<ProfileListResult> createOperable() throws RemoteException {
				// Built by serverInternalOperationFactory with no session argument, unlike the
				// other list Start methods, which use the remote factory and snapManagerSession.
				return serverInternalOperationFactory
						.createProfileListOperation(maxElementsToReturn);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public ProfileListResult profileListNext(final ProfileListResult listResult) {

		// No new operation is created here. createOperable hands back the one that
		// profileListStart registered, and the runner runs it again to produce the next result.
		ServerOperationRunner<ProfileListResult, Operable<ProfileListResult>> operationRunner = new ServerOperationRunner<ProfileListResult, Operable<ProfileListResult>>(
				ProfileListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<ProfileListResult> createOperable() throws RemoteException {
				// The cast is unchecked. If the id in listResult belongs to an operation of
				// another result type, the mismatch only appears when that operation's result is
				// used.
				return (Operable<ProfileListResult>) operationManager.lookup(listResult.getOperationId());
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public SnapManagerResult profileListEnd(final ProfileListResult listResult) {
		// operationStarting and operationEnding bracket the work. The finally block makes sure
		// operationEnding runs with the final result even when lookup, end or unregister throws.
		operationStarting();
		SnapManagerResult result = GOOD_SMO_RESULT;
		try {
			// The cast to ProfileListOperation throws for an id that belongs to another operation
			// type. That, like an unknown id, ends in the catch block and is returned as an error
			// result.
			ProfileListOperation op = (ProfileListOperation) operationManager
					.lookup(listResult.getOperationId());
			op.end();
			// Unregistering comes after end(). After this a Next or End call with the same id
			// cannot find the operation.
			this.operationManager.unregister(op.getOperationId());
		}
		catch (Throwable t) {
			logger.internal("Throwable caught in profileListEnd", t, new Object[] {});
			// Any Throwable is turned into a SnapManagerResult with error fields instead of
			// reaching the web-service layer. The operation id comes from GOOD_SMO_RESULT, because
			// result has not been replaced yet.
			result = ServerOperationRunner.createResultFromThrowable(SnapManagerResult.class, t,
					result.getOperationId());
		}
		finally {
			operationEnding(result);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult historySet(final String[] profileNames, final boolean allProfiles,
			final RepositoryConnectionInfo repoInfo, final String[] operationNames,
			final HistoryRetentionInfo historyRetentionInfo) {
		// The history methods below all run synchronously and forward their arguments to the
		// remote factory. The profileNames, allProfiles and repoInfo arguments choose which
		// profiles they act on.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createHistorySetOperation(snapManagerSession,
						profileNames, allProfiles, repoInfo, operationNames, historyRetentionInfo);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public HistoryShowResult historyShow(final String profileName) {
		ServerOperationRunner<HistoryShowResult, Operable<HistoryShowResult>> operationRunner = new ServerOperationRunner<HistoryShowResult, Operable<HistoryShowResult>>(
				HistoryShowResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<HistoryShowResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createHistoryShowOperation(snapManagerSession,
						profileName);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult historyRemove(final String[] profileNames, final boolean allProfiles,
			final RepositoryConnectionInfo repoInfo, final String[] operationNames) {
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createHistoryRemoveOperation(snapManagerSession,
						profileNames, allProfiles, repoInfo, operationNames);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public HistoryListResult historyListStart(final String[] profileNames,
			final boolean allProfiles, final RepositoryConnectionInfo repoInfo,
			final String[] operationNames, final int maxElementsToReturn) {

		// Opens a paged history listing. historyListNext and historyListEnd then follow the same
		// lookup, end and unregister contract as the profile listing.
		ServerOperationRunner<HistoryListResult, Operable<HistoryListResult>> operationRunner = new ServerOperationRunner<HistoryListResult, Operable<HistoryListResult>>(
				HistoryListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<HistoryListResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createHistoryListOperation(snapManagerSession,
						profileNames, allProfiles, repoInfo, operationNames, maxElementsToReturn);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	public HistoryListResult historyListNext(final HistoryListResult listResult) {
		ServerOperationRunner<HistoryListResult, Operable<HistoryListResult>> operationRunner = new ServerOperationRunner<HistoryListResult, Operable<HistoryListResult>>(
				HistoryListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<HistoryListResult> createOperable() throws RemoteException {
				return (Operable<HistoryListResult>) operationManager.lookup(listResult.getOperationId());
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public SnapManagerResult historyListEnd(final HistoryListResult listResult) {
		operationStarting();
		SnapManagerResult result = GOOD_SMO_RESULT;
		try {
			// Uses the raw Operable type, so any registered operation can be ended here whatever
			// its result type. Only profileListEnd insists on a concrete class.
			Operable op = operationManager.lookup(listResult.getOperationId());
			op.end();
			operationManager.unregister(op.getOperationId());
		}
		catch (Throwable t) {
			logger.internal("Throwable caught in historyListEnd", t, new Object[] {});
			result = ServerOperationRunner.createResultFromThrowable(SnapManagerResult.class, t,
					result.getOperationId());
		}
		finally {
			operationEnding(result);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult purgeHistory(final String[] profileNames, final boolean allProfiles,
			final RepositoryConnectionInfo repoInfo, final HistoryOperationInfo historyOperationInfo) {
		// Purges history through a synchronous operation, for the profiles chosen by profileNames
		// or allProfiles.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createPurgeHistoryOperation(snapManagerSession,
						profileNames, allProfiles, repoInfo, historyOperationInfo);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public HistoryListResult historyOperationShow(final String profileName,
			final String operationLabel, final OperationId operationId) {

		// Looks up one history entry by label or operation id. It returns a HistoryListResult
		// instead of a single entry.
		ServerOperationRunner<HistoryListResult, Operable<HistoryListResult>> operationRunner = new ServerOperationRunner<HistoryListResult, Operable<HistoryListResult>>(
				HistoryListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<HistoryListResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createHistoryOperationShowOperation(
						snapManagerSession, profileName, operationLabel, operationId);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult deleteHistory(final String profileName, final OperationId operationIds[]) {
		// The array of operation ids is passed unchanged to the history delete operation for this
		// profile.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createOperationHistoryDeleteOperation(
						snapManagerSession, profileName, operationIds);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public BackupListResult backupListStart(final String profileName,
			final int maxElementsToReturn, final String scope, final boolean isVerbose) {
		// Opens a paged backup listing. scope and isVerbose are fixed at Start, and later Next
		// calls reuse the registered operation with those settings.
		ServerOperationRunner<BackupListResult, Operable<BackupListResult>> operationRunner = new ServerOperationRunner<BackupListResult, Operable<BackupListResult>>(
				BackupListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<BackupListResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createBackupListOperation(snapManagerSession,
						profileName, maxElementsToReturn, scope, isVerbose);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public BackupListResult backupListNext(final BackupListResult listResult) {
		ServerOperationRunner<BackupListResult, Operable<BackupListResult>> operationRunner = new ServerOperationRunner<BackupListResult, Operable<BackupListResult>>(
				BackupListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<BackupListResult> createOperable() throws RemoteException {
				return (Operable<BackupListResult>) operationManager.lookup(listResult.getOperationId());
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public SnapManagerResult backupListEnd(final BackupListResult listResult) {
		operationStarting();
		SnapManagerResult result = GOOD_SMO_RESULT;
		try {
			// Same end-and-unregister contract as profileListEnd, applied to a backup listing id.
			Operable op = operationManager.lookup(listResult.getOperationId());
			op.end();
			operationManager.unregister(op.getOperationId());
		}
		catch (Throwable t) {
			logger.internal("Throwable caught in backupListEnd", t, new Object[] {});
			result = ServerOperationRunner.createResultFromThrowable(SnapManagerResult.class, t,
					result.getOperationId());
		}
		finally {
			operationEnding(result);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public BackupInfo backupShow(final String profileName, final String backupLabel,
			final OperationId backupId, final String scope) {
		// A synchronous single-backup lookup by label or id within scope.
		ServerOperationRunner<BackupInfo, Operable<BackupInfo>> operationRunner = new ServerOperationRunner<BackupInfo, Operable<BackupInfo>>(
				BackupInfo.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<BackupInfo> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createBackupShowOperation(snapManagerSession,
						profileName, backupLabel, backupId, scope);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult backupRefresh(final String profileName, final OperationId[] backupIds) {
		// Backup ids are screened by the backup filter only. An all-filtered request returns a
		// default result without resolving the profile or running anything.
		Object[] backupIdsToRefresh = backupRefreshRequestFilter.filter(backupIds);
		if (backupIdsToRefresh.length == 0) {
			return new SnapManagerResult();
		}

		// convert the filtered ids to a Collection<OperationId> for the remote call
		Collection<OperationId> backupIdCollection = new ArrayList<OperationId>();
		for (Object backupId : backupIdsToRefresh) {
			backupIdCollection.add((OperationId) backupId);
		}
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createBackupRefreshOperation(
						snapManagerSession, profileName, backupIdCollection);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public BackupLocationListResult backupLocationList(final String profileName,
			final String backupLabel, final OperationId backupId) {
		// Lists where a backup's copies are held, identified by label or id.
		ServerOperationRunner<BackupLocationListResult, Operable<BackupLocationListResult>> operationRunner = new ServerOperationRunner<BackupLocationListResult, Operable<BackupLocationListResult>>(
				BackupLocationListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<BackupLocationListResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createBackupLocationListOperation(
						snapManagerSession, profileName, backupLabel, backupId);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public CloneListResult cloneListStart(final String profileName, final int maxElementsToReturn) {
		// Opens a paged clone listing, handled by the Next and End methods below in the same way
		// as the other listings.
		ServerOperationRunner<CloneListResult, Operable<CloneListResult>> operationRunner = new ServerOperationRunner<CloneListResult, Operable<CloneListResult>>(
				CloneListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<CloneListResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneListOperation(snapManagerSession,
						profileName, maxElementsToReturn);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	public CloneListResult cloneListNext(final CloneListResult listResult) {
		ServerOperationRunner<CloneListResult, Operable<CloneListResult>> operationRunner = new ServerOperationRunner<CloneListResult, Operable<CloneListResult>>(
				CloneListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<CloneListResult> createOperable() throws RemoteException {
				return (Operable<CloneListResult>) operationManager.lookup(listResult.getOperationId());
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public SnapManagerResult cloneListEnd(final CloneListResult listResult) {
		operationStarting();
		SnapManagerResult result = GOOD_SMO_RESULT;
		try {
			Operable op = operationManager.lookup(listResult.getOperationId());
			op.end();
			operationManager.unregister(op.getOperationId());
		}
		catch (Throwable t) {
			logger.internal("Throwable caught in cloneListEnd", t, new Object[] {});
			result = ServerOperationRunner.createResultFromThrowable(SnapManagerResult.class, t,
					result.getOperationId());
		}
		finally {
			operationEnding(result);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public CloneInfo cloneShow(final String profileName, final String cloneLabel,
			final OperationId cloneId) {
		// A synchronous lookup of one clone by label or id.
		ServerOperationRunner<CloneInfo, Operable<CloneInfo>> operationRunner = new ServerOperationRunner<CloneInfo, Operable<CloneInfo>>(
				CloneInfo.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<CloneInfo> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneShowOperation(snapManagerSession,
						profileName, cloneLabel, cloneId);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult backup(final String profileName, final String backupModeStr,
			final FullBackupInfo fullBackupInfo, final DataBackupInfo dataBackupInfo,
			final boolean isArchivelogsBackup, final ArchivelogPruneInfo pruneArchivelogsInfo,
			final String label, final String comment, final String retentionClass, final boolean isProtect,
			final boolean isProtectNow, final boolean isNoProtect,
			final String[] includeBackupDestinations, final String[] excludeBackupDestinations,
			final boolean isVerify, final boolean isForced, final String taskSpecXml, final boolean disablehotBackup, boolean forClone) {

		// Three flags become one nullable Boolean, checked in this order: isProtect gives TRUE,
		// then isNoProtect gives FALSE, then isProtectNow gives FALSE, and none of them gives
		// null. For example, isProtect false, isNoProtect false and isProtectNow true give protect
		// FALSE. Null is passed on as no explicit choice.
		final Boolean protect = isProtect ? Boolean.TRUE : (isNoProtect? Boolean.FALSE : (isProtectNow ? Boolean.FALSE: null ));
		// protectNow is never null. With isProtectNow true the call above becomes protect FALSE
		// and protectNow TRUE, so the two flags travel separately.
		final Boolean protectNow = isProtectNow? Boolean.TRUE : Boolean.FALSE;
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				// The mode string is parsed only when the runner asks for the operable, so a bad
				// mode string fails at that point, after all the runners below have already been
				// built.
				DatabaseOperationMode backupMode = DatabaseOperationMode.fromString(backupModeStr);
				return createRemoteOperationFactory().createBackupOperation(snapManagerSession,
						profileName, backupMode, fullBackupInfo, dataBackupInfo, isArchivelogsBackup,
						label, comment, retentionClass == null ? null : RetentionClass.valueOf(retentionClass), protect, protectNow,
						Utils.toStringSet(includeBackupDestinations),
						Utils.toStringSet(excludeBackupDestinations), isVerify, isForced,taskSpecXml, disablehotBackup, forClone);
			}
		};
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> pruneOperationRunner = null;
		// The prune step is built only when prune settings were supplied. It passes null where
		// archivelogPrune passes a last backup id.
		if (pruneArchivelogsInfo != null) {
			pruneOperationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
					SnapManagerResult.class, new AsynchOperationDispatcher(operationManager, SnapManagerResult.class),
					operationManager) {
				@Override
				protected Operable<SnapManagerResult> createOperable() throws RemoteException {
					return createRemoteOperationFactory().createArchivelogPruneOperation(
							snapManagerSession, profileName, null, pruneArchivelogsInfo, isForced);
				}
			};
		}
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> consolidateOperationRunner = null;
		// Consolidation is added only if the config switch is on, archive logs are being backed up
		// and dataBackupInfo is null. For example, a logs-only backup with the switch on gets a
		// consolidate step, while a data-plus-logs backup never does.
		boolean archiveLogConsolidate = ConfigManager.getConfigManager().getConfigAsBoolean(
				ConfigManager.ConfigEnum.ARCHIVELOGS_CONSOLIDATE);
		logger.internal("isArchivelogsBackup: " + isArchivelogsBackup + " dataBackupInfo: " + dataBackupInfo);
		if (archiveLogConsolidate && isArchivelogsBackup && dataBackupInfo == null) {
				consolidateOperationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
					SnapManagerResult.class,
					new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
				@Override
				protected Operable<SnapManagerResult> createOperable() throws RemoteException {
					return createRemoteOperationFactory().createArchivelogConsolidateOperation(
							snapManagerSession, profileName, null, isForced);
				}
			};
		}
		// May be null when recovery-status calculation is turned off in config. The null is passed
		// to ServerOperationsRunner as it is.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> recoveryStatusCalculateOperationRunner = getCalculateRecoveryStatusOperationRunner(profileName);
		ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>> serverOperationsRunner = null;
		// Without a prune runner the chain is backup, consolidate, recovery status. With one,
		// prune is placed right after the backup. consolidateOperationRunner may still be null in
		// either form.
		if (pruneOperationRunner == null) {
			serverOperationsRunner = new ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>>(
					operationRunner, consolidateOperationRunner, recoveryStatusCalculateOperationRunner);
		}
		else {
			serverOperationsRunner = new ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>>(
					operationRunner, pruneOperationRunner, consolidateOperationRunner, recoveryStatusCalculateOperationRunner);
		}
		// The chained result is returned to the caller in place of the backup runner's own result.
		return serverOperationsRunner.runOperations();
	}

	@Override
	@SneakyThrows
	public ScheduleResult scheduleCreate(final String profileName, final String backupModeStr,
			final FullBackupInfo fullBackupInfo, final DataBackupInfo dataBackupInfo,
			final boolean isArchivelogsBackup, final String comment, final String retentionClass,
			final boolean isProtect, final boolean isProtectNow, final boolean isNoProtect,
			final String[] includeBackupDestinations, final String[] excludeBackupDestinations,
			final boolean isVerify, final ArchivelogPruneInfo archivelogPruneInfo, final String taskSpecXml,
			final ScheduleCreateInfo schedule, final boolean isForced, final boolean disablehotBackup) {
		// schedule must be non-null, because its name is read for this log line before anything
		// else is done.
		logger.internal("schedule create for schedule name " + schedule.getName());

		ServerOperationRunner<ScheduleResult, Operable<ScheduleResult>> operationRunner = new ServerOperationRunner<ScheduleResult, Operable<ScheduleResult>>(
				ScheduleResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<ScheduleResult> createOperable() throws RemoteException {
				DatabaseOperationMode backupMode = DatabaseOperationMode.fromString(backupModeStr);
				// The repository connection is resolved from the profile and written into the
				// caller's ScheduleCreateInfo before the operation is built. The object passed in
				// is therefore changed, and the stored schedule carries its repository.
				RepositoryConnectionInfo rci = getRepositoryConnectionInfoFromProfile(profileName);
				schedule.setRepositoryConnectionInfo(rci);
				return createRemoteOperationFactory().createScheduleCreateOperation(snapManagerSession,
						profileName, backupMode, fullBackupInfo, dataBackupInfo, isArchivelogsBackup,
						comment, retentionClass, isProtect, isProtectNow, isNoProtect, includeBackupDestinations,
						excludeBackupDestinations, isVerify, archivelogPruneInfo,taskSpecXml, schedule, isForced, disablehotBackup);
			}
		};

		ScheduleResult smr = operationRunner.runOperation();

		// The null check guards against a missing result. Only a successful result gets its
		// schedule registered in the scheduler under the profile's repository descriptor.
		if (smr != null && smr.getErrorCode() == 0) {
			RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
			smoScheduler.createSchedule(rd, smr.getSchedule(), false);
		}
		return smr;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult backupUpdate(final String profileName, final String backupLabel,
			final OperationId backupId, final String retentionClass, final String scope, final String comment) {
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				// Same null-or-valueOf handling of retentionClass as in backup. scope and comment
				// are passed on unchanged.
				return createRemoteOperationFactory().createBackupUpdateOperation(snapManagerSession,
						profileName, backupLabel, backupId, retentionClass == null ? null : RetentionClass.valueOf(retentionClass), scope, comment);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult clone(final String profileName, final String backupLabel,
			final OperationId backupId, final String newSid, final String hostName,
			final String cloneLabel, final String comment, final String cloneSpecXml, final String spaceReserve,final boolean isFromSecondary,final String copyId,
			final String[] recoverFromLocations, final String taskSpecXml) {

		// Cloning runs through the asynchronous dispatcher. cloneSpecXml, spaceReserve and the
		// secondary-copy arguments are passed unchanged to the clone operation.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneOperation(snapManagerSession,
						profileName, backupLabel, backupId, newSid, hostName, cloneLabel, comment,
						cloneSpecXml,spaceReserve,isFromSecondary,copyId, recoverFromLocations, taskSpecXml);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult cloneUpdate(final String profileName, final String cloneLabel,
			final OperationId cloneId, final String comment) {
		// A synchronous update of a clone's comment, found by label or id.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneUpdateOperation(snapManagerSession,
						profileName, cloneLabel, cloneId, comment);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public CloneTemplateResult generateCloneTemplate(final String profileName, final String backupLabel,
			final OperationId backupId) {
		// Builds a clone template for the given backup, synchronously.
		ServerOperationRunner<CloneTemplateResult, Operable<CloneTemplateResult>> operationRunner = new ServerOperationRunner<CloneTemplateResult, Operable<CloneTemplateResult>>(
				CloneTemplateResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<CloneTemplateResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneTemplateOperation(
						snapManagerSession, profileName, backupLabel, backupId);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SmRestoreResult restore(final String profileName, final String backupLabel,
			final OperationId backupId, final String[] restoreFileArray,
			final String[] restoreTablespaceArray, final boolean isControlfiles,
			final RecoveryType recoveryType, final boolean isComplete, final String restoreSpecXml,
			final boolean isForced,
			final RestoreFromSecondaryInfo restoreFromSecondaryInfo,
			final String volumeRestoreString,
			final boolean isPreviewOnly,
			final String taskSpecFileName) {

		// The restore runner is typed to SmRestoreResult so that per-file restore results survive.
		// getRestoreStatus later casts the stored result back to that type.
		ServerOperationRunner<SmRestoreResult, Operable<SmRestoreResult>> operationRunner = new ServerOperationRunner<SmRestoreResult, Operable<SmRestoreResult>>(
				SmRestoreResult.class,
				new AsynchOperationDispatcher(operationManager, SmRestoreResult.class), operationManager) {
			@Override
			protected Operable<SmRestoreResult> createOperable() throws RemoteException {
				// Both name arrays become sets, so a file or tablespace named twice is restored
				// once. The volume restore string is parsed here too, inside createOperable.
				Set<String> restoreFileSet = Utils.toStringSet(restoreFileArray);
				Set<String> restoreTablespaceSet = Utils.toStringSet(restoreTablespaceArray);
				SmVolumeRestoreMode smVolumeRestoreMode = SmVolumeRestoreMode.fromString(volumeRestoreString);
				// A preview builds a different operation from the same arguments. Both kinds are
				// still followed by the recovery-status step below.
				if(isPreviewOnly) {
					return createRemoteOperationFactory().createRestorePreviewOperation(snapManagerSession,
							profileName, backupLabel, backupId, restoreFileSet,
							restoreTablespaceSet, isControlfiles, recoveryType, isComplete, restoreSpecXml,
							isForced,restoreFromSecondaryInfo,smVolumeRestoreMode, taskSpecFileName);
				}
				else {
					return createRemoteOperationFactory().createRestoreOperation(snapManagerSession,
						profileName, backupLabel, backupId, restoreFileSet,
						restoreTablespaceSet, isControlfiles, recoveryType, isComplete, restoreSpecXml,
						isForced,restoreFromSecondaryInfo,smVolumeRestoreMode, taskSpecFileName);
				}
			}
		};

		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> recoveryStatusCalculateOperationRunner = getCalculateRecoveryStatusOperationRunner(profileName);
		// The restore is chained with the recovery-status calculation, which may be null when
		// config turns it off.
		ServerOperationsRunner<SmRestoreResult, Operable<SmRestoreResult>> serverOperationsRunner = new ServerOperationsRunner<SmRestoreResult, Operable<SmRestoreResult>>(
				operationRunner, recoveryStatusCalculateOperationRunner);
		return serverOperationsRunner.runOperations();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult backupDelete(final String profileName, final String backupLabel,
			final OperationId backupId, final String scope, final boolean isAll, final boolean isForced) {
		// Removing a backup, like freeing one below, runs asynchronously and is followed by the
		// optional recovery-status step. isAll and isForced are passed unchanged.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createManageRemoveBackupOperation(snapManagerSession, profileName, backupLabel, backupId, scope, isAll, isForced);
			}
		};
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> recoveryStatusCalculateOperationRunner = getCalculateRecoveryStatusOperationRunner(profileName);
		ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>> serverOperationsRunner = new ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				operationRunner, recoveryStatusCalculateOperationRunner);
		return serverOperationsRunner.runOperations();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult backupFree(final String profileName, final String backupLabel,
			final OperationId backupId, final String scope, final boolean isAll, final boolean isForced) {
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createManageFreeBackupOperation(snapManagerSession, profileName, backupLabel, backupId, scope, isAll,isForced);
			}
		};
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> recoveryStatusCalculateOperationRunner = getCalculateRecoveryStatusOperationRunner(profileName);
		ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>> serverOperationsRunner = new ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				operationRunner, recoveryStatusCalculateOperationRunner);
		return serverOperationsRunner.runOperations();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult cloneDelete(final String profileName, final String cloneLabel,
			final OperationId cloneId, final boolean isForced) {

		// The controller's set of clone ids being split is read before the runner is built and
		// given to the remove operation, so the removal knows which clones are in a split.
		final HashSet<String> cloneIdsBeingSplit = cloneSplitController.getCloneIdsBeingSplit();

		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createManageRemoveCloneOperation(snapManagerSession, cloneIdsBeingSplit,profileName, cloneLabel, cloneId, isForced);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult cloneDetach(final String profileName, final String cloneLabel,
			final OperationId cloneId) {

		// The asynchronous form of clone detach. cloneDetachSync builds the same operation with
		// the synchronous dispatcher.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneDetachOperation(snapManagerSession, profileName, cloneLabel, cloneId);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult cloneDetachSync(final String profileName, final String cloneLabel,
											 final OperationId cloneId) {

		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new SynchOperationDispatcher(operationManager), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneDetachOperation(snapManagerSession, profileName, cloneLabel, cloneId);
			}
		};
		return operationRunner.runOperation();
	}


	@Override
	@SneakyThrows
	public SnapManagerResult mountBackup(final String profileName, final String backupLabel,
			final String scope, final OperationId backupId, final String hostName, final boolean isFromSecondary, final String copyId) {
		// Mounting and unmounting a backup both run asynchronously. Mount also takes a host name
		// and whether to use a secondary copy.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createManageMountOperation(snapManagerSession, profileName, backupLabel, scope, backupId, hostName,isFromSecondary,copyId);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult unmountBackup(final String profileName, final String backupLabel,
			final String scope, final OperationId backupId, final boolean isForce) {
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createManageUnmountOperation(snapManagerSession, profileName, backupLabel, scope, backupId, isForce);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult check(final String profileName) {
		// A synchronous check of the profile, returning only the common result fields.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCheckOperation(snapManagerSession,
						profileName);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult verifyBackup(final String profileName, final String backupLabel,
			final OperationId backupId, final boolean isForced) {
		// Backup verification runs through the asynchronous dispatcher.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createVerifyOperation(snapManagerSession, profileName, backupLabel, backupId, isForced);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public OperationListResult operationListStart(final String profileName,
			final int maxElementsToReturn) {
		// Opens a paged operation listing, handled by operationListNext and operationListEnd in
		// the same way as the other listings.
		ServerOperationRunner<OperationListResult, Operable<OperationListResult>> operationRunner = new ServerOperationRunner<OperationListResult, Operable<OperationListResult>>(
				OperationListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<OperationListResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createOperationListOperation(snapManagerSession, profileName, maxElementsToReturn);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public OperationListResult operationListNext(final OperationListResult listResult) {
		ServerOperationRunner<OperationListResult, Operable<OperationListResult>> operationRunner = new ServerOperationRunner<OperationListResult, Operable<OperationListResult>>(
				OperationListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<OperationListResult> createOperable() throws RemoteException {
				return (Operable<OperationListResult>) operationManager.lookup(listResult.getOperationId());
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	public SnapManagerResult operationListEnd(final OperationListResult listResult) {
		operationStarting();
		SnapManagerResult result = GOOD_SMO_RESULT;
		try {
			Operable op = operationManager.lookup(listResult.getOperationId());
			op.end();
			operationManager.unregister(op.getOperationId());
		}
		catch (Throwable t) {
			logger.internal("Throwable caught in backupListEnd", t, new Object[] {});
			result = ServerOperationRunner.createResultFromThrowable(SnapManagerResult.class, t,
					result.getOperationId());
		}
		finally {
			operationEnding(result);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public OperationShowResult operationShow(final String profileName, final String operationLabel,
			final OperationId operationId) {
		// Shows one operation, found by label or id, synchronously.
		ServerOperationRunner<OperationShowResult, Operable<OperationShowResult>> operationRunner = new ServerOperationRunner<OperationShowResult, Operable<OperationShowResult>>(
				OperationShowResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<OperationShowResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createOperationShowOperation(snapManagerSession, profileName, operationLabel, operationId);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public DumpResult dump(final String profileName, final String operationLabel,
			final OperationId operationId) {

		// A combined thread dump is written to the internal log before the dump operation is even
		// built. The dump is captured even if the operation later fails.
		logger.internal(new ThreadDumper(operationManager).combinedThreadDump());
		ServerOperationRunner<DumpResult, Operable<DumpResult>> operationRunner = new ServerOperationRunner<DumpResult, Operable<DumpResult>>(
				DumpResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<DumpResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createDumpOperation(snapManagerSession,
						profileName, operationLabel, operationId);
			}
		};

		// The scheduler's table of schedules is logged next, then the dump operation runs. The log
		// therefore holds threads, schedules and the operation's output in that order.
		logger.internal(SchedulerUtils.scheduleInfoAsFormattedTable(smoScheduler));
		return operationRunner.runOperation();
	}

	@Override
	public ServerStatusResult getServerStatus() {
		// Reports the live state without changing anything. The fixed false is the
		// shutdown-complete flag, while the shutdown-in-progress flag comes from operationManager.
		OperationId[] outstandingOps = operationManager.getOutstandingOps();
		int noOfSplits=cloneSplitController.noOfSplitsRunning();
		return new ServerStatusResult(0, null, null, null, getEndPointUrl(),
				Arrays.asList(outstandingOps), GlobalContext.getOperatingSystem().getPID().longValue(), false,
				this.operationManager.isShutdownInProgress(), SmoVersionInfo.VERSION,noOfSplits);
	}
	
	/**
	 * The endpoint URL is built from the local canonical host name and the configured server port.
	 * It is also used in shutdown's status.
	 */
	protected String getEndPointUrl() {
		String host;
		try {
			host = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			// If the local host name cannot be resolved, the URL uses localhost instead of failing
			// the status call.
			host = "localhost";
		}
		return SMOServer.getEndPointUrlString("SMO", host, CONFIG_MANAGER.getConfigAsInt(ConfigManager.ConfigEnum.SMO_SERVER_PORT));		
	}

	@Override
	public ServerStatusResult shutdown() {
		// Shutdown is refused while splits are running. In that case only the running split count
		// is reported, outstandingOps stays the current list and shutdownComplete stays false.
		boolean shutdownComplete = false;
		OperationId[] outstandingOps=operationManager.getOutstandingOps();
		int noOfSplits=0;
		if (!cloneSplitController.isOkToShutDown()) {
			noOfSplits=cloneSplitController.noOfSplitsRunning();

		} else {
			// Otherwise operationManager.shutdown returns the operations still outstanding. Zero
			// of them means complete, while for example two remaining leave shutdownComplete false
			// and list both ids.
			outstandingOps=this.operationManager.shutdown();
			shutdownComplete = (outstandingOps.length == 0);
		}
		// The process exits from a separate thread after the two-second sleep. This call therefore
		// returns its ServerStatusResult before the JVM stops, and an interrupted sleep still
		// leads to the exit.
		if (shutdownComplete) {
			// Exit from a separate thread after a two second delay.
			new Thread() {
				@Override
				@edu.umd.cs.findbugs.annotations.SuppressWarnings("Dm")
				public void run() {
					try {
						Thread.sleep(2000); // 2 seconds
					}
					catch (InterruptedException ie) {
					}
					logger.info(MsgKey.SERVER_SYSTEM_EXIT);
					System.exit(0);
				}
			}.start();
		}
		
			// noOfSplits stays 0 unless splits were the reason.
			return new ServerStatusResult(0, null, null, null,
				getEndPointUrl(), Arrays.asList(outstandingOps),
				GlobalContext.getOperatingSystem().getPID().longValue(),
				shutdownComplete, operationManager.isShutdownInProgress(), SmoVersionInfo.VERSION,noOfSplits);
	}

	@Override
	@SneakyThrows
	public DatabaseStructureQueryResult getDatabaseStructure(String profileName) {
		// A final copy for the anonymous runner to capture. The getArchivelogStructure method
		// below does the same.
		final String profileNameFinal = profileName;
		SynchOperationDispatcher<DatabaseStructureQueryResult> dispatcher = new SynchOperationDispatcher<DatabaseStructureQueryResult>(operationManager);
		// Reads the database structure for the profile through a typed synchronous dispatcher.
		ServerOperationRunner<DatabaseStructureQueryResult, Operable<DatabaseStructureQueryResult>> operationRunner = new ServerOperationRunner<DatabaseStructureQueryResult, Operable<DatabaseStructureQueryResult>>(
				DatabaseStructureQueryResult.class, dispatcher,
				operationManager) {
			@Override
			protected Operable<DatabaseStructureQueryResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createDatabaseStructureQueryOperation(snapManagerSession, profileNameFinal);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public ArchivelogStructureQueryResult getArchivelogStructure(String profileName, boolean isForce) {
		final String profileNameFinal = profileName;
		SynchOperationDispatcher<ArchivelogStructureQueryResult> dispatcher = new SynchOperationDispatcher<ArchivelogStructureQueryResult>(operationManager);
		ServerOperationRunner<ArchivelogStructureQueryResult, Operable<ArchivelogStructureQueryResult>> operationRunner = new ServerOperationRunner<ArchivelogStructureQueryResult, Operable<ArchivelogStructureQueryResult>>(
				ArchivelogStructureQueryResult.class, dispatcher,
				operationManager) {
			@Override
			protected Operable<ArchivelogStructureQueryResult> createOperable() throws RemoteException {
				// isForce is passed straight to the archive-log structure query.
				return createRemoteOperationFactory().createArchivelogStructureQueryOperation(snapManagerSession, profileNameFinal, isForce);
			}
		};
		return operationRunner.runOperation();
	}


	@Override
	public StringResult getPlatform() {
		// Answers directly from GlobalContext's operating system, with no operation run.
		return new StringResult(0, "", null, null,
				GlobalContext.getOperatingSystem().getPlatform());
	}

	@Override
	public RetentionInfoResult getRetentionDefaults() {
		// Returns the default retention policies from RetentionPolicyUtils, converted back to
		// RetentionInfo, with no operation run.
		return new RetentionInfoResult(0, null, null, null,
				RetentionPolicyUtils.getInstance().getDefaultRetentionPolicyInfosAsRetentionInfo());
	}

	@Override
	public RestoreSecondaryAccessPolicyResult getRestoreSecondaryAccessPolicy() {
		// Reads the secondary-access policy string from config at call time, so a change in config
		// shows on the next call.
		return new RestoreSecondaryAccessPolicyResult(
				0,
				null,
				null,
				null,
				ConfigManager.getConfigManager().getConfigAsString(
					ConfigManager.ConfigEnum.RESTORE_SECONDARY_ACCESS_POLICY));
	}

	@Override
	public ProtectionPolicyListResult listProtectionPolicies() {
		// Listing protection policies uses the internal factory, which takes no session.
		SynchOperationDispatcher<ProtectionPolicyListResult> synchOperationDispatcher = new SynchOperationDispatcher<ProtectionPolicyListResult>(operationManager);
		ServerOperationRunner<ProtectionPolicyListResult, Operable<ProtectionPolicyListResult>> operationRunner = new ServerOperationRunner<ProtectionPolicyListResult, Operable<ProtectionPolicyListResult>>(
				ProtectionPolicyListResult.class, synchOperationDispatcher,
				operationManager) {
			@Override
			protected Operable<ProtectionPolicyListResult> createOperable() throws RemoteException {
				return serverInternalOperationFactory.createProtectionPolicyListOperation();
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public PluginListResult pluginList(final String operation, final String subOperation) {
		SynchOperationDispatcher<PluginListResult> dispatcher = new SynchOperationDispatcher<PluginListResult>(operationManager);
		// operation and subOperation are passed to the internal plugin list operation unchanged.
		ServerOperationRunner<PluginListResult, Operable<PluginListResult>> operationRunner = new ServerOperationRunner<PluginListResult, Operable<PluginListResult>>(
				PluginListResult.class, dispatcher,
				operationManager) {
			@Override
			protected Operable<PluginListResult> createOperable() throws RemoteException {
				return serverInternalOperationFactory.createPluginListOperation(operation, subOperation);
			}
		};
		return operationRunner.runOperation();

	}

	@Override
	@SneakyThrows
	public PluginCheckResult pluginStructureCheck(final String user) {
		final SynchOperationDispatcher dispatcher = new SynchOperationDispatcher(operationManager);
		// The raw dispatcher here is unlike the typed ones elsewhere. The structure check runs
		// through the remote factory as the given user.
		ServerOperationRunner<PluginCheckResult, Operable<PluginCheckResult>> operationRunner = new ServerOperationRunner<PluginCheckResult, Operable<PluginCheckResult>>(
				PluginCheckResult.class, dispatcher,
				operationManager) {
			@Override
			protected Operable<PluginCheckResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createPluginStructureCheckOperation(snapManagerSession, user);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult scheduleDelete(String profileName, String scheduleName) {

		// The schedule must exist in the scheduler before the repository operation is attempted. A
		// missing schedule throws SmoException with a localized not-found message.
		RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
		ScheduleStatusInfo scheduleStatusInfo = smoScheduler.getSchedule(rd, profileName, scheduleName);
		if (scheduleStatusInfo == null) {
			throw new SmoException(
					MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, scheduleName));
		}

		final String profileNameFinal = profileName;
		final String scheduleNameFinal = scheduleName;
		
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createScheduleDeleteOperation(snapManagerSession, profileNameFinal, scheduleNameFinal);
			}
		};

		final SnapManagerResult result = operationRunner.runOperation();
		// The scheduler entry is removed only after the repository side succeeds. This reuses the
		// descriptor resolved before the operation.
		if (result.getErrorCode() == 0) {
			smoScheduler.deleteSchedule(rd, profileName, scheduleName);
		}
		return result;

	}

	@Override
	@SneakyThrows
	public SnapManagerResult scheduleSuspend(String profileName, String scheduleName) {
		RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
		// Throws if the schedule is missing or already SUSPENDED, so suspending twice fails before
		// any operation runs.
		checkScheduleStatus(rd, profileName, scheduleName, ScheduleState.SUSPENDED.toString(),
				MessageBundle.localizeMessage(MsgKey.SCHEDULE_STATE_SUSPEND));

		final String profileNameFinal = profileName;
		final String scheduleNameFinal = scheduleName;

		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory()
						.createScheduleChangeStateOperation(snapManagerSession, profileNameFinal, scheduleNameFinal,
								ScheduleState.SUSPENDED.toString());
			}
		};

		final SnapManagerResult result = operationRunner.runOperation();
		// On success the in-process schedule is suspended to match the repository state.
		if (result.getErrorCode() == 0) {
			smoScheduler.suspendSchedule(rd, profileName, scheduleName);
		}
		return result;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult scheduleResume(String profileName, String scheduleName) {
		RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
		// The same guard as suspend, against ACTIVE. Resuming a schedule that is already active
		// throws.
		checkScheduleStatus(rd, profileName, scheduleName, ScheduleState.ACTIVE.toString(),
				MessageBundle.localizeMessage(MsgKey.SCHEDULE_STATE_RESUME));

		final String profileNameFinal = profileName;
		final String scheduleNameFinal = scheduleName;

		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory()
						.createScheduleChangeStateOperation(snapManagerSession, profileNameFinal, scheduleNameFinal,
								ScheduleState.ACTIVE.toString());
			}
		};
		final SnapManagerResult result = operationRunner.runOperation();
		if (result.getErrorCode() == 0) {
			smoScheduler.resumeSchedule(rd, profileName, scheduleName);
		}
		return result;
	}

	/**
	 * Shared pre-check for suspend and resume. It raises SmoException if the schedule is unknown,
	 * or if its current state string equals the requested target state.
	 */
	private void checkScheduleStatus(RepositoryDescriptor rd, String profileName,
			String scheduleName, String scheduleState, String scheduleCommand) {

		ScheduleStatusInfo scheduleStatusInfo = smoScheduler.getSchedule(rd, profileName, scheduleName);
		if (scheduleStatusInfo == null) {
			throw new SmoException(
					MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, scheduleName));
		}
		// The comparison is an exact string match against the ScheduleState name. For example,
		// resuming an ACTIVE schedule gives a message with the localized resume command, the
		// schedule name and active in lower case.
		if (scheduleStatusInfo.getState().equals(scheduleState)) {
			throw new SmoException(MessageBundle.localizeMessage(MsgKey.SCHEDULE_CANNOT_RESUME_OR_SUSPENDED,
					scheduleCommand, scheduleName, scheduleState.toLowerCase()));
		}
	}

	@Override
	@SneakyThrows
	public SnapManagerResult scheduleEnd(String profileName, String scheduleName) {

		// Unlike suspend, resume and delete, ending a schedule has no existence or state check
		// before the operation. Any rejection comes from the operation itself.
		final String profileNameFinal = profileName;
		final String scheduleNameFinal = scheduleName;
	
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createScheduleChangeStateOperation(snapManagerSession, profileNameFinal, scheduleNameFinal, ScheduleState.ENDED.toString());
			}
		};

		final SnapManagerResult result = operationRunner.runOperation();
		if (result.getErrorCode() == 0) {
			// The descriptor is resolved only after success, and the scheduler marks the schedule
			// ended.
			RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
			smoScheduler.endSchedule(rd, profileName, scheduleName);
		}
		return result;

	}

	@Override
	@SneakyThrows
	public ScheduleResult scheduleUpdate(final String profileName, final String scheduleName,final ScheduleCreateInfo schedule) {


		ServerOperationRunner<ScheduleResult, Operable<ScheduleResult>> operationRunner = new ServerOperationRunner<ScheduleResult, Operable<ScheduleResult>>(
				ScheduleResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<ScheduleResult> createOperable() throws RemoteException {
				// As in scheduleCreate, the profile's repository connection is written into the
				// caller's schedule object before the update operation is built.
				RepositoryConnectionInfo rci = getRepositoryConnectionInfoFromProfile(profileName);
				schedule.setRepositoryConnectionInfo(rci);
				return createRemoteOperationFactory().createScheduleUpdateOperation(snapManagerSession, profileName, scheduleName, schedule);
			}
		};
		final ScheduleResult result = operationRunner.runOperation();
		// On success the scheduler entry is replaced with the schedule returned in the result, not
		// with the one the caller sent.
		if (result.getErrorCode() == 0) {
			RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
			smoScheduler.updateSchedule(rd, profileName, scheduleName, result.getSchedule());
		}
		return result;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult scheduleRunNow(final String profileName, final String scheduleName) {
		// Pruning is switched on only when the stored schedule's operation carries prune settings.
		// The caller cannot override this, unlike kickOffScheduledBackup, which receives the flag
		// as a parameter.
		boolean isArchivelogPruneEnabled = false;
		RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
		ScheduleStatusInfo ssi = smoScheduler.getSchedule(rd, profileName, scheduleName);
		// A missing schedule leaves pruning off; the backup then answers that it was not found.
		if (ssi != null && ssi.getOperation().getArchivelogPruneInfo() != null) {
			isArchivelogPruneEnabled = true;
		}
		logger.internal("isArchivelogPruneEnabled : " + isArchivelogPruneEnabled);
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				// This overload takes only profile and schedule names, so the backup's settings
				// come from the stored schedule and not from call arguments.
				return createRemoteOperationFactory().createBackupOperation(snapManagerSession,
						profileName, scheduleName);
			}
		};
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> pruneOperationRunner = null;
		if (isArchivelogPruneEnabled) {
			pruneOperationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
					SnapManagerResult.class,
					new AsynchOperationDispatcher(operationManager, SnapManagerResult.class),
					operationManager) {
				@Override
				protected Operable<SnapManagerResult> createOperable() throws RemoteException {
					return createRemoteOperationFactory().createArchivelogPruneOperation(
							snapManagerSession, profileName, scheduleName);
				}
			};
		}
		// Consolidation depends on the stored schedule's scope and the config switch. See
		// getConslodationOperationRunner.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> consolidateOperationRunner = getConslodationOperationRunner(
				profileName, scheduleName);
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> recoveryStatusCalculateOperationRunner = getCalculateRecoveryStatusOperationRunner(profileName);
		ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>> serverOperationsRunner = null;
		// The chain is always built with four slots in order backup, prune, consolidate, recovery
		// status, and any of the last three may be null.
		serverOperationsRunner = new ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				operationRunner, pruneOperationRunner, consolidateOperationRunner,
				recoveryStatusCalculateOperationRunner);
		final SnapManagerResult result = serverOperationsRunner.runOperations();
		// The chain's operation id is saved as the schedule's last run.
		// checkIfSameScheduleBackupRunning relies on it to detect an overlapping run.
		if (result.getErrorCode() == 0) {
			rd = getRepositoryDescriptorForProfile(profileName);
			smoScheduler.setLastOperationId(rd, profileName, scheduleName, result.getOperationId());
		}
		return result;
	}

	@Override
	@SneakyThrows
	public SnapManagerResult kickOffScheduledBackup(final String profileName, final String scheduleName,final boolean isArchivelogPruneEnabled) {
		// Synchronizing on this instance makes the running check and the start of a new chain one
		// step for callers on this instance. Two triggers of the same schedule cannot both pass
		// the check.
		synchronized (this) {
			// If the schedule's previous run is still running, this trigger is skipped. An empty
			// result is returned and nothing is recorded.
			if (checkIfSameScheduleBackupRunning(profileName, scheduleName)) {
				logger.internal("Exiting the schedule as backup of this schedule is already running : "+ scheduleName);
				return new SnapManagerResult();
			}
			ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
					SnapManagerResult.class,
					new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
				@Override
				protected Operable<SnapManagerResult> createOperable() throws RemoteException {
					return createRemoteOperationFactory().createBackupOperation(snapManagerSession,
							profileName, scheduleName);
				}
			};
			ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> pruneOperationRunner = null;
			if (isArchivelogPruneEnabled) {
				pruneOperationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
						SnapManagerResult.class,
						new AsynchOperationDispatcher(operationManager, SnapManagerResult.class),
						operationManager) {
					@Override
					protected Operable<SnapManagerResult> createOperable() throws RemoteException {
						return createRemoteOperationFactory().createArchivelogPruneOperation(
								snapManagerSession, profileName, scheduleName);
					}
				};
			}
			ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> consolidateOperationRunner = getConslodationOperationRunner(
					profileName, scheduleName);
			ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> recoveryStatusCalculateOperationRunner = getCalculateRecoveryStatusOperationRunner(profileName);
			ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>> serverOperationsRunner = null;
			serverOperationsRunner = new ServerOperationsRunner<SnapManagerResult, Operable<SnapManagerResult>>(
					operationRunner, pruneOperationRunner, consolidateOperationRunner,
					recoveryStatusCalculateOperationRunner);
			final SnapManagerResult result = serverOperationsRunner.runOperations();
			// As in scheduleRunNow, a successful run records its operation id as the schedule's
			// last run, which the next trigger's check reads.
			if (result.getErrorCode() == 0) {
				RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
				smoScheduler.setLastOperationId(rd, profileName, scheduleName, result.getOperationId());
			}
			return result;
		}
	}

	/**
	 * Scans every schedule on the server for one whose profile and schedule names both match,
	 * ignoring case. It returns true only when that schedule is active and its last-run operation
	 * is still running in operationManager.
	 */
	private boolean checkIfSameScheduleBackupRunning(final String profileName, final String scheduleName) {
		for (ScheduleStatusInfo ssi : smoScheduler.getScheduleMap().getAllSchedulesOnServer()) {
			ScheduleCreateInfo sci = ssi.getScheduleCreateInfo();
			logger.internal("Check if ProfileName exists in map :" + profileName );
			// no schedule info
			if (sci == null) {
				continue;
			}
			if (sci.getProfileName() == null ) {
				continue;
			}
			if (!sci.getProfileName().equalsIgnoreCase(profileName)) {
				continue;
			}
			logger.internal("Check if scheduleName exists in map :" + scheduleName);
			if (ssi.getName() == null) {
				continue;
			}
			if (!ssi.getName().equalsIgnoreCase(scheduleName)) {
				continue;
			}
            // Schedules that are not in an active state are never counted as running, whatever
            // their last operation is doing.
            if (ScheduleState.fromString(ssi.getState()).isActive()) {
                OperationId operationId = ssi.getLastRunOperationId();
                logger.internal("Check if operation is running :" + operationId);
                if (operationManager.isRunning(operationId)) {
                    logger.internal("OPERATION IS RUNNING WITH THE ID:  " + operationId);
                    return true;
                }
            }
		}
		return false;
	}


	@Override
	public ScheduleListResult scheduleList(final String profileName) {
		logger.internal("scheduleList called");
		try {
			// Persist the repository info for this profile if needed and restart its schedules when it was saved.
			RepositoryConnectionInfo rci = getRepositoryConnectionInfoFromProfile(profileName);
			// A null connection skips persistence. When saveRepositoryInfoIfNeeded reports that it
			// saved, the repository's schedules are restarted before the list is read, so the
			// listing reflects them.
			if (null != rci && RepositoryInfoPersistence.getInstance().saveRepositoryInfoIfNeeded(rci, true)) {
				smoScheduler.restartSchedulesForRepository(rci);
			}
			RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);

			// Next fire times are refreshed only for a non-empty array. The conflict window in
			// minutes is read from config and sent with the list.
			ScheduleStatusInfo[] ssiArray = smoScheduler.getSchedulesForProfile(rd, profileName);
			if (!Utils.isEmpty(ssiArray)) {
				SchedulerUtils.updateNextFireTimes(rd, ssiArray, smoScheduler);
			}
			logger.internal("scheduleList complete");
			int window = ConfigManager.getConfigManager().getConfigAsInt(
					ConfigManager.ConfigEnum.SCHEDULE_CONFLICT_WINDOW_IN_MINUTES);
			return new ScheduleListResult(0, null, null, null, window,
					Arrays.asList(ssiArray));
		}
		catch (Throwable th) {
			// Any Throwable is logged with its stack trace and rethrown as SmoException carrying
			// the logged message, with the original as cause.
			StringWriter out = new StringWriter();
			th.printStackTrace(new PrintWriter(out));
			logger.internal(Utils.niceThrowableMessageWithStacktrace(th));

			String msg = logger.internal("scheduleList caught Throwable: " + th);
			throw new SmoException(msg, th);
		}
	}

	/**
	 * Restarts schedules only for the first persisted repository that matches repoInfo, through
	 * equalsPasswordedRepoInfo. It returns an empty result whether or not one matched, and a null
	 * repoInfo matches nothing.
	 */
	public SnapManagerResult restartSchedulesForRepository(PasswordlessConnectionInfo repoInfo) {
		logger.internal("Restart schedules called: " + repoInfo);

		// When no repository files exist on this host, the method logs it and returns an empty
		// result at once.
		List<RepositoryConnectionInfo> repositories = RepositoryInfoPersistence.getInstance().getRepositories(false);
		if ( Utils.isEmpty(repositories)) {
			logger.internal("No repository files available on this host");
			return new SnapManagerResult();
		}

		for (RepositoryConnectionInfo rci : repositories) {
			if (repoInfo != null && repoInfo.equalsPasswordedRepoInfo(rci)) {
				smoScheduler.restartSchedulesForRepository(rci);
				break;
			}
		}
		return new SnapManagerResult();
	}

	public JvmLaunchResult launchOracleJvm(final JvmLaunchRequest jvmLaunchRequest, final String sid, final String databaseName) {

		// Builds the JVM launch through the internal factory with the request, sid and
		// databaseName, and runs it synchronously.
		ServerOperationRunner<JvmLaunchResult, Operable<JvmLaunchResult>> operationRunner = new ServerOperationRunner<JvmLaunchResult, Operable<JvmLaunchResult>>(
				JvmLaunchResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<JvmLaunchResult> createOperable() throws RemoteException {
				return serverInternalOperationFactory.createLaunchOracleJvmOperation(
						jvmLaunchRequest, sid, databaseName);
			}
		};
		return operationRunner.runOperation();
	}

	public ChainedOperationStatusResult getChainedOperationStatus(final String profileName,
			final OperationId operationId) {

		// The status operation comes from the internal factory and is given operationManager, so
		// it reads the state of operations on this server.
		ServerOperationRunner<OperationStatusResult, Operable<OperationStatusResult>> operationRunner = new ServerOperationRunner<OperationStatusResult, Operable<OperationStatusResult>>(
				OperationStatusResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<OperationStatusResult> createOperable() throws RemoteException {
				return serverInternalOperationFactory.createStatusOperation(profileName,
						operationId, operationManager);
			}
		};
		final OperationStatusResult os = operationRunner.runOperation();
		ChainedOperationStatusResult returnResult;
		// A follow-up id is handed out at most once. The mapping is removed after being read, so a
		// second call for the same operation id gets null as the follow-up.
		Map<OperationId, OperationId> followupMap = operationManager.getFollowupMap();
		if (followupMap.containsKey(operationId)) {
			returnResult = new ChainedOperationStatusResult(os, followupMap.get(operationId));
			operationManager.removeFromFollowupMap(operationId);
		}
		else {
			returnResult = new ChainedOperationStatusResult(os, null);
		}
		return returnResult;
	}

	@Override
	public RestoreOperationStatusResult getRestoreStatus(final String profileName,
			final OperationId operationId) {

		// Reads an operation's status. It then attaches the restore results stored for that
		// operation, cast to SmRestoreResult, as returned by restore's runner.
		ServerOperationRunner<OperationStatusResult, Operable<OperationStatusResult>> operationRunner = new ServerOperationRunner<OperationStatusResult, Operable<OperationStatusResult>>(
				OperationStatusResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<OperationStatusResult> createOperable() throws RemoteException {
				return serverInternalOperationFactory.createStatusOperation(profileName,
						operationId, operationManager);
			}
		};
		final OperationStatusResult os = operationRunner.runOperation();
		if (os != null) {
			SmRestoreResult smrr = (SmRestoreResult) operationManager.getResult(operationId);
			List<RestoreResult> restoreResults = null;
			// No stored result yields an empty list rather than null, so callers can iterate
			// without a check. A null status returns null overall.
			if (smrr == null) {
				logger.internal("no results for operation " + operationId.getRawId());
				restoreResults = new LinkedList<RestoreResult>();
			}
			else {
				restoreResults = smrr.getRestoreResults();
			}

			return new RestoreOperationStatusResult(os.getErrorCode(),
					os.getErrorString(), os.getLogMessages(), os.getOperationId(), os.getStatus(),
					os.getTargetOperationResult(), restoreResults);
		}
		return null;
	}

	/**
	 * A new CredentialManager is built from the session credentials on every call. The descriptor
	 * therefore reflects the current session user's mapping for the profile.
	 */
	protected RepositoryDescriptor getRepositoryDescriptorForProfile(String profileName) {
		CredentialManager cm = new CredentialManager(snapManagerSession.getUserCredentials());
		return cm.repositoryDescriptorFromProfile(profileName);
	}

	/**
	 * Uses the same credential lookup as above, but returns connection info, which the schedule
	 * create and update paths store on the schedule.
	 */
	protected RepositoryConnectionInfo getRepositoryConnectionInfoFromProfile(String profileName) {
		CredentialManager cm = new CredentialManager(snapManagerSession.getUserCredentials());
		return cm.repositoryConnectionInfoFromProfile(profileName);
	}

	@Override
	@SneakyThrows
	public GetArtifactsResult getArtifacts(final String profileName, final String label,
			final OperationId operationId) {
		// Fetches the artifacts of an operation, found by label or id, synchronously.
		ServerOperationRunner<GetArtifactsResult, Operable<GetArtifactsResult>> operationRunner = new ServerOperationRunner<GetArtifactsResult, Operable<GetArtifactsResult>>(
				GetArtifactsResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<GetArtifactsResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createGetArtifactsOperation(snapManagerSession, profileName, label, operationId);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult createOrUpdateNotificationConfiguration(final String repoName, final String repoUser,
			final String fromEmailAddress, final String mailHost, final int port, final boolean authentication,
			final String username, final String password) {
		// The notification settings, including the mail credentials, are passed as given to the
		// configuration operation.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createOrUpdateNotificationConfigurationOperation(snapManagerSession, repoName, repoUser, fromEmailAddress, mailHost, port, authentication, username, password);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult createOrUpdateSummaryNotification(final String repoName, final String repoUser,
			final boolean isActive, final String emailAddress, final String subjectPattern, final ScheduleTime scheduleTime,
			final String[] profiles, final String notificationHost) {
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createOrUpdateSummaryNotification(snapManagerSession, repoName, repoUser, isActive,
						emailAddress, subjectPattern, scheduleTime, profiles, notificationHost);
			}
		};
		final SnapManagerResult result = operationRunner.runOperation();
		// On success the repository mapping is found from repoName and repoUser. Its connection
		// and descriptor then drive the scheduler's summary notification schedule, switched by
		// isActive.
		if (result.getErrorCode() == 0) {
			CredentialManager cm = new CredentialManager(snapManagerSession.getUserCredentials());
			RepositoryMapping rm = cm.findRepositoryMapping(repoName, repoUser);
			RepositoryConnectionInfo repos = rm.getRepositoryConnectionInfo();
			RepositoryDescriptor rd = cm.repositoryDescriptorFromPasswordlessConnectionInfo(new PasswordlessConnectionInfo(repos));
			smoScheduler.updateSummaryNotificationSchedule(isActive, repos, rd);

		}
		return result;
	}

	/**
	 * The estimate gets the ids of clones being split along with the clone's label or id.
	 */
	@SneakyThrows
	public SplitEstimateResult cloneSplitEstimate(String profileName, String cloneLabel,
			OperationId cloneId) {
		final String profileNameFinal = profileName;
		final String cloneLabelFinal = cloneLabel;
		final OperationId cloneIdFinal = cloneId;
		final HashSet<String> cloneIdsBeingSplit = cloneSplitController.getCloneIdsBeingSplit();
		ServerOperationRunner<SplitEstimateResult, Operable<SplitEstimateResult>> operationRunner = new ServerOperationRunner<SplitEstimateResult, Operable<SplitEstimateResult>>(
				SplitEstimateResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SplitEstimateResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneSplitEstimateOperation(
						snapManagerSession, profileNameFinal,cloneIdsBeingSplit, cloneLabelFinal, cloneIdFinal);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SplitStartResult startCloneSplit(final String cloneProfileName, final String cloneLabel,
			final OperationId cloneId, final String splitLabel, final String splitComment,
			final String newProfileName, final String password,
			final DatabaseConnectionInfo targetDbInfo, final String osAccount,
			final String osGroup, final RMANConnectionInfo rmanInfo, final String profileComment,
			final RetentionInfo retentionInfo, final String snapnamePattern,
			final DatasetInfo datasetInfo, final ArchivelogSettingsInfo archivelogSettingsInfo,
			final ProfileNotificationInfo notificationInfo, final HistoryInfo historyInfoArray[]) {

		logger.internal("Clonesplit operation started on the server");
		// The set of clones being split is read before the split operation is built and passed to
		// it.
		final HashSet<String> cloneIdsBeingSplit = cloneSplitController.getCloneIdsBeingSplit();
		ServerOperationRunner<SplitStartResult, Operable<SplitStartResult>> operationRunner = new ServerOperationRunner<SplitStartResult, Operable<SplitStartResult>>(
				SplitStartResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SplitStartResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCloneSplitOperation(snapManagerSession,
						targetDbInfo,cloneIdsBeingSplit, cloneProfileName, cloneLabel, cloneId, splitLabel, splitComment,newProfileName);
			}
		};

		// The split start runs synchronously. A failed start throws SmoException with its error
		// string, so no thread, registration or poller is created.
		SplitStartResult splitStartResult = operationRunner.runOperation();
		if (!splitStartResult.isSuccess()) {
			throw new SmoException(splitStartResult.getErrorString());
		}

		// The sequence thread receives the split identifiers from the start result plus every
		// profile setting for newProfileName, and the descriptor resolved for the clone's profile.
		CloneSplitSequenceThread serverSplitThread = new CloneSplitSequenceThread(this, cloneSplitController,
				splitStartResult.getJobId(), splitStartResult.getSplitLabel(), splitStartResult.getOperationId(),
				cloneProfileName, cloneLabel, cloneId, newProfileName, password,
				targetDbInfo, osAccount, osGroup, rmanInfo, profileComment,
				retentionInfo, snapnamePattern, datasetInfo,
				notificationInfo, archivelogSettingsInfo,
				getRepositoryDescriptorForProfile(cloneProfileName), historyInfoArray);

		// The thread is registered under the clone id, split label and raw operation id before it
		// starts. stopCloneSplit and getSplitResult find it through this registry by label or
		// GUID.
		cloneSplitController.createCloneSplitOperation(splitStartResult.getCloneId(),
				splitStartResult.getSplitLabel(), splitStartResult.getOperationId().getRawId(),
				serverSplitThread);

		// run the poller operation through the SMO server.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunnerForPolling = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				// The poller operation follows the split job by its job id, operation id and
				// history id, and passes null in the third slot.
				return createRemoteOperationFactory().createSplitPollerOperation(snapManagerSession,
						cloneProfileName, splitStartResult.getJobId(),
						null,
						splitStartResult.getOperationId(),
						splitStartResult.getCloneSplitOperationHistoryId());
			}
		};
		// The poller's own result is discarded. Only splitStartResult goes back to the caller.
		operationRunnerForPolling.runOperation();

		// The sequence thread is started last, after registration and the poller's dispatch.
		serverSplitThread.start();
		return splitStartResult;
	}

	@Override
	@SneakyThrows
	public CloneSplitStopResult stopCloneSplit(final String profileName, final String splitLabel,
			OperationId splitId) {

		// exactly one of label and id must be given
		ValidationUtils.validateLabelOrId(splitLabel, splitId);
		// Both checks run before any lookup, so a call with neither or both fails here. The label
		// branch is then chosen whenever a label is given.
		ValidationUtils.validateNotLabelAndId(splitLabel, splitId);

		CloneSplitSequenceThread cloneSplitSequenceThread = null;
		CloneSplitStopResult stopResult = null;
		if (splitLabel != null) {
			logger.info(MsgKey.PROCESS_OPERATION_SPLIT_STOP_USING_LABEL, splitLabel);
			cloneSplitSequenceThread = cloneSplitController.getCloneSplitOperationByLabel(splitLabel);
		}
		else if (splitId != null) {
			logger.info(MsgKey.PROCESS_OPERATION_SPLIT_STOP_USING_ID, splitId.toString());
			cloneSplitSequenceThread = cloneSplitController.getCloneSplitOperationByGUID(splitId.getRawId());
		}

		// An unknown split gives a logged error naming either id or label, thrown as SmoException.
		if (null == cloneSplitSequenceThread) {
			String msg = logger.error(
					MsgKey.PROCESS_OPERATION_SPLIT_NO_SPLIT_OPERATION,
					splitId != null ? "id " + splitId : "label " + splitLabel);
			throw new SmoException(msg);
		}
		else {
			// Only a split in the CLONE_SPLIT_IN_PROGRESS stage can be stopped. Any other stage
			// falls through to the cannot-stop error at the end.
			if (CloneSplitStage.CLONE_SPLIT_IN_PROGRESS == cloneSplitSequenceThread.getStage()) {

				// A thread state of 1 is treated as a stop already under way, so a second stop
				// request is rejected instead of suspending the thread again.
				if (cloneSplitSequenceThread.getThreadState() == 1) {
					throw new SmoException(
							MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_STOP_ALREADY_IN_PROGRESS_FOR_THIS_SPLIT_OPERATION));
				}

				// The thread is suspended before the stop operation runs. Every path below either
				// stops it or resumes it.
				cloneSplitSequenceThread.suspendThread();

				final String jobId = cloneSplitSequenceThread.getJobId();
				final String newProfileName = cloneSplitSequenceThread.getNewProfileName();

				ServerOperationRunner<CloneSplitStopResult, Operable<CloneSplitStopResult>> operationRunner = new ServerOperationRunner<CloneSplitStopResult, Operable<CloneSplitStopResult>>(
						CloneSplitStopResult.class, new SynchOperationDispatcher(operationManager),
						operationManager) {
					@Override
					protected Operable<CloneSplitStopResult> createOperable()
							throws RemoteException {
						return createRemoteOperationFactory().createStopCloneSplitOperation(
								snapManagerSession, profileName, splitLabel, splitId, jobId, newProfileName);
					}
				};

				// On success the stop operation's logs are appended to the thread and the thread
				// is stopped. An unsuccessful result or an exception resumes it, and an exception
				// is returned as a failed result.
				try {
					stopResult = operationRunner.runOperation();
					if (stopResult.isSuccess()) {
						cloneSplitSequenceThread.appendLogs(stopResult);
						cloneSplitSequenceThread.stopThread();
					}
					else {
						cloneSplitSequenceThread.resumeThread();
					}
				}
				catch (Exception e) {
					/* stopping failed, let the split continue */
					cloneSplitSequenceThread.resumeThread();
					stopResult = ServerOperationRunner.createResultFromThrowable(CloneSplitStopResult.class, e,
							stopResult == null ? null : stopResult.getOperationId());
				}

				return stopResult;
			}
			// Reached for any stage other than in progress.
			String msg = logger.error(MsgKey.PROCESS_OPERATION_SPLIT_CANNOT_STOP_SPLIT_OPERATION);
			throw new SmoException(msg);
		}

	}

	@Override
	@SneakyThrows
	public SplitStatusResult getSplitOperationStatus(final String profileName, final String splitLabel,
			final OperationId splitId) {

		// Split status comes from the synchronous status operation and not from the thread
		// registry.
		ServerOperationRunner<SplitStatusResult, Operable<SplitStatusResult>> operationRunner = new ServerOperationRunner<SplitStatusResult, Operable<SplitStatusResult>>(
				SplitStatusResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SplitStatusResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createSplitOperationStatusOperation(
						snapManagerSession, profileName, splitLabel, splitId);
			}
		};
		return operationRunner.runOperation();
	}

	@SneakyThrows
	public CloneSplitResult getSplitResult(final String profileName, String splitLabel,
			OperationId splitId) {

		// exactly one of label and id must be given
		CloneSplitSequenceThread cloneSplitSequenceThread = null;
		// Same exactly-one-of rule as stopCloneSplit, and the label lookup again takes priority.
		ValidationUtils.validateLabelOrId(splitLabel, splitId);
		ValidationUtils.validateNotLabelAndId(splitLabel, splitId);
		if (splitLabel != null) {
			logger.info(MsgKey.PROCESS_OPERATION_SPLIT_RESULT_USING_LABEL, splitLabel);
			cloneSplitSequenceThread = cloneSplitController.getCloneSplitOperationByLabel(splitLabel);
		}
		else if (splitId != null) {
			logger.info(MsgKey.PROCESS_OPERATION_SPLIT_RESULT_USING_ID, splitId);
			cloneSplitSequenceThread = cloneSplitController.getCloneSplitOperationByGUID(splitId.getRawId());
		}

		// A registered thread means the split is still tracked on this server. The result is built
		// from the thread's status, stage message and collected log message, with error code 0.
		if (null != cloneSplitSequenceThread) {
			// i.e. if the current split operation is ongoing

			logger.info(MsgKey.PROCESS_OPERATION_SPLIT_RESULT_USING_THREAD);

			SplitStatusResult statusResult = cloneSplitSequenceThread.getStatusResult();
			return new CloneSplitResult(0, null,
					new ArrayList<String>(), cloneSplitSequenceThread.getSplitId(),
					statusResult.getProgress(), statusResult.getOperationStatus(),
					cloneSplitSequenceThread.getStage().getDetailedMessage(), cloneSplitSequenceThread.overallLogMessage);
		}
		else {
			logger.info(MsgKey.PROCESS_OPERATION_SPLIT_RESULT_USING_OP_CYCLE);
			// With no tracked thread, the result comes from the synchronous operation using label
			// or id.
			ServerOperationRunner<CloneSplitResult, Operable<CloneSplitResult>> operationRunner = new ServerOperationRunner<CloneSplitResult, Operable<CloneSplitResult>>(
					CloneSplitResult.class, new SynchOperationDispatcher(operationManager),
					operationManager) {
				@Override
				protected Operable<CloneSplitResult> createOperable() throws RemoteException {
					return createRemoteOperationFactory().createCloneSplitResultOperation(
							snapManagerSession, profileName, splitLabel, splitId);
				}
			};
			return operationRunner.runOperation();
		}
	}

	@Override
	@SneakyThrows
	public SnapManagerResult profileDestroy(final String profileName) {

		final String profileNameFinal = profileName;

		// Destroying a profile runs synchronously. Unlike profileDelete, it does not clear the
		// profile's schedules from the scheduler.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createProfileDestroyOperation(
						snapManagerSession, profileNameFinal);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult removeSplit(final String profileName, final String splitLabel,
			final OperationId splitId) {
		// Removes a split's record, found by label or id, synchronously.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createRemoveSplitOperation(
						snapManagerSession, profileName, splitLabel, splitId);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult profileChaining(final String newProfileName,
			final String cloneProfileName, final String cloneLabel, final OperationId cloneId,
			final String splitLabel, final OperationId splitId, final OperationId profileCreateId) {
		// Links a new profile to the clone and split it came from, using the profile create
		// operation id.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createProfileChainingOperation(
						snapManagerSession, newProfileName, cloneProfileName, cloneLabel, cloneId,
						splitLabel, splitId, profileCreateId);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult profileChaining(final String newProfileName,
			final String cloneProfileName, final OperationId detachId,
			final OperationId profileCreateId) {
		
	
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createUpdateAutoGenProfileOperation(
						snapManagerSession, newProfileName, cloneProfileName, detachId, profileCreateId);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult archivelogPrune(final String profileName,
			final ArchivelogPruneInfo pruneArchivelogsInfo, final OperationId lastBackupId,
			final boolean isForced) {
		// The standalone prune passes the caller's lastBackupId, where backup passes null for it.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createArchivelogPruneOperation(
						snapManagerSession, profileName, lastBackupId, pruneArchivelogsInfo, isForced);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult archivelogConsolidatation(final String profileName, final OperationId lastBackupId,
			final boolean isForced) {
		// Consolidation runs on its own asynchronously, without the config switch or scope checks
		// that the chained paths apply.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createArchivelogConsolidateOperation(
						snapManagerSession, profileName, lastBackupId, isForced);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public SnapManagerResult renameStorage(final String profileName, final String oldStorageName, final String newStorageName) {
		// The storage rename runs asynchronously with the old and new names passed unchanged.
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> operationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class), operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createStorageRenameOperation(
						snapManagerSession, profileName, oldStorageName, newStorageName);
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	@SneakyThrows
	public StorageControllerListResult storageControllerListStart(final String profileName, final int maxElementsToReturn) {
		// Opens a paged storage controller listing, followed by the Next and End methods below.
		ServerOperationRunner<StorageControllerListResult, Operable<StorageControllerListResult>> operationRunner = new ServerOperationRunner<StorageControllerListResult, Operable<StorageControllerListResult>>(
				StorageControllerListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<StorageControllerListResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createStorageControllerListOperation(
						snapManagerSession, profileName, maxElementsToReturn);
			}
		};

		return operationRunner.runOperation();
	}

	@Override
	public StorageControllerListResult storageControllerListNext(final StorageControllerListResult listResult) {
		ServerOperationRunner<StorageControllerListResult, Operable<StorageControllerListResult>> operationRunner = new ServerOperationRunner<StorageControllerListResult, Operable<StorageControllerListResult>>(
				StorageControllerListResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<StorageControllerListResult> createOperable() throws RemoteException {
				return (Operable<StorageControllerListResult>) operationManager.lookup(listResult.getOperationId());
			}
		};
		return operationRunner.runOperation();
	}

	@Override
	public SnapManagerResult storageControllerListEnd(final StorageControllerListResult listResult) {
		operationStarting();
		SnapManagerResult result = GOOD_SMO_RESULT;
		try {
			// Same end-and-unregister contract as the other list End methods. Failures are
			// returned as error results, not thrown.
			Operable op = operationManager.lookup(listResult.getOperationId());
			op.end();
			operationManager.unregister(op.getOperationId());
		}
		catch (Throwable t) {
			logger.internal("Throwable caught in storageControllerListEnd", t, new Object[] {});
			result = ServerOperationRunner.createResultFromThrowable(SnapManagerResult.class, t,
					result.getOperationId());
		}
		finally {
			operationEnding(result);
		}
		return result;
	}

	@SneakyThrows
	public  ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> getCalculateRecoveryStatusOperationRunner(String profileName) {
		final String profileNameFinal = profileName;
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> recoveryStatusCalculateOperationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
				SnapManagerResult.class,
				new AsynchOperationDispatcher(operationManager, SnapManagerResult.class),
				operationManager) {
			@Override
			protected Operable<SnapManagerResult> createOperable() throws RemoteException {
				return createRemoteOperationFactory().createCalculateRecoveryStatusOperation(
						snapManagerSession, profileNameFinal);
			}
		};
		boolean calculateRecoveryStatus = ConfigManager.getConfigManager().getConfigAsBoolean(
				ConfigManager.ConfigEnum.CALCULATE_RECOVERY_STATUS);
		logger.internal("calculateRecoveryStatus " + calculateRecoveryStatus);
		if (!calculateRecoveryStatus) {
			recoveryStatusCalculateOperationRunner = null;
		}
		return recoveryStatusCalculateOperationRunner;

	}

	@SneakyThrows
	public  ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> getConslodationOperationRunner(final String profileName, final String scheduleName) {

		RepositoryDescriptor rd = getRepositoryDescriptorForProfile(profileName);
		ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>> consolidateOperationRunner = null;
		boolean archiveLogConsolidate = ConfigManager.getConfigManager().getConfigAsBoolean(
				ConfigManager.ConfigEnum.ARCHIVELOGS_CONSOLIDATE);
		logger.internal("Schedule  archiveLogConsolidate: " + archiveLogConsolidate);

		ScheduleStatusInfo ssi = smoScheduler.getSchedule(rd, profileName, scheduleName);
		// A missing schedule is only logged as not found and returns null. Unlike scheduleDelete,
		// it does not throw.
		if (ssi == null) {
			logger.error(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, scheduleName);
		}
		else {
			// A null operation or scope also returns null. The scope equality is logged before the
			// config switch is checked.
			if (ssi.getOperation() != null && ssi.getOperation().getScope() != null) {
				logger.internal("Schedule Backup Scope : "
						+ ssi.getOperation().getScope().equals("LOGS"));
				if (archiveLogConsolidate) {
					if (ssi.getOperation().getScope().equals("LOGS")) {
						consolidateOperationRunner = new ServerOperationRunner<SnapManagerResult, Operable<SnapManagerResult>>(
								SnapManagerResult.class,
								new AsynchOperationDispatcher(operationManager,
										SnapManagerResult.class), operationManager) {
							@Override
							protected Operable<SnapManagerResult> createOperable()
									throws RemoteException {
								return createRemoteOperationFactory()
										.createArchivelogConsolidateOperation(snapManagerSession,
												profileName, scheduleName);
							}
						};
					}
				}
			}
		}
		return consolidateOperationRunner;
	}
	
	@Override
	public PluginContentResult getPluginContent(final String filePath) {
		// Reads plugin content for the given path through the internal factory, with no session.
		ServerOperationRunner<PluginContentResult, Operable<PluginContentResult>> operationRunner = new ServerOperationRunner<PluginContentResult, Operable<PluginContentResult>>(
				PluginContentResult.class, new SynchOperationDispatcher(operationManager),
				operationManager) {
			@Override
			protected Operable<PluginContentResult> createOperable() throws RemoteException {
				return serverInternalOperationFactory.createPluginContentOperation(filePath);
			}
		};
		return operationRunner.runOperation();
	}
}

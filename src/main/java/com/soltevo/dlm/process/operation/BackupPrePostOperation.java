/*
 * Builds lists of environment variables from a backup operation and hands them to policy, pre and
 * post plugins. doPreOperation builds one list with getEnvironment and uses it for the policy
 * plugins and then the task's pre plugins. doPostOperation builds a larger list with
 * getEnvironmentForPostPlugins and runs the task's post plugins with it. The larger list also
 * holds snapshot, volume, mount point and database file location variables. The only state is the
 * backup operation and operating system given to the constructor, and each list is rebuilt on
 * every call. Multi-valued variables are built by appending each value plus a comma, then cutting
 * the last character with removeTrailingComma.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.execution.EnvironmentVariable;
import com.soltevo.common.logging.MessageBundle;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.platform.OperatingSystem;
import com.soltevo.common.util.CollectionUtils;
import com.soltevo.dlm.api.soap.DatabaseInfo;
import com.soltevo.dlm.api.soap.DatafileInfo;
import com.soltevo.dlm.common.branding.BrandManager;
import com.soltevo.dlm.plugin.common.PluginInterface;
import com.soltevo.dlm.process.common.specs.TaskSpecificationWrapper;
import com.soltevo.dlm.ui.facade.ResourcesRenderer;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.oracle.platform.OracleEnvironment;
import com.soltevo.snapfile.api.SnapPointGroupInfo;
import com.soltevo.snapfile.api.SnapshotInfo;
import com.soltevo.snapfile.api.StorageComponentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the pre and post plugins of a backup operation and builds the
 * environment variables handed to them.
 */
public class BackupPrePostOperation {

	private static final long serialVersionUID = 1L;

	/** Logger. */
	private static final NALogger logger = NALogger.getLogger(BackupPrePostOperation.class);

	/** BackupOperation.*/
	private BackupOperation backupOperation;
	
	/** Operating System. */
	private OperatingSystem operatingSystem;
	
	/**
	 * BackupPrePostOperation Constructor.
	 * @param backupOperation BackupOperation
	 * @param operatingSystem operatingSystem of the backup operation
	 */
	public BackupPrePostOperation(BackupOperation backupOperation, OperatingSystem operatingSystem) {
		// Every environment builder dereferences both fields straight away, so a null for either
		// one fails on the first plugin call, not here.
		this.backupOperation = backupOperation;
		this.operatingSystem = operatingSystem;
	}

	/**
	 * Do preOperation
	 * @param taskSpecificationWrapper TaskSpecificationWrapper
	 */
	public void doPreOperation(TaskSpecificationWrapper taskSpecificationWrapper) {
		
		// One list is built before anything runs and is shared by the policy plugins and the pre
		// plugins, so both see the same values.
		List<EnvironmentVariable> pluginEnv = getEnvironment();
			
		logger.internal(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_EXECUTE_POLICY_PLUGINS));
		// Policy plugins run even when the wrapper is null. Unlike the post path, nothing here
		// catches a plugin failure, so an exception from them or from the pre plugins reaches the
		// caller.
		PluginInterface.executePolicyPlugins(PluginInterface.OPERATION_BACKUP, PluginInterface.SUB_OPERATION_CREATE, pluginEnv);
		
		//Execute pre plugin from task and policy
		if(taskSpecificationWrapper != null) {
			// A null wrapper and a wrapper without pre plugins log the same message, so the log
			// cannot tell them apart.
			if(taskSpecificationWrapper.hasPrePlugins()) {
				PluginInterface.executePlugins(taskSpecificationWrapper.getPrePlugins(), PluginInterface.OPERATION_BACKUP, PluginInterface.SUB_OPERATION_CREATE, PluginInterface.TYPE_PRE, pluginEnv);
			} else {
				logger.internal(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_NO_PRE_PLUGINS_SPECIFIED));
			}
		} else {
			logger.internal(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_NO_PRE_PLUGINS_SPECIFIED));
		}
	}

	/**
	 * Do postOperation
	 * @param taskSpecificationWrapper TaskSpecificationWrapper
	 */
	public void doPostOperation(TaskSpecificationWrapper taskSpecificationWrapper) {
		
		//Execute post plugin from task and policy
		List<EnvironmentVariable> pluginEnvForPostPlugin = getEnvironmentForPostPlugins();
		
		// The post environment, including the snapshot inspection and database file lookups, is
		// built before this check, so that work is done even when no post plugin exists.
		if(taskSpecificationWrapper != null) {
			if(taskSpecificationWrapper.hasPostPlugins()) {
				try {
					// An OperationException from the post plugins is dropped without even a log
					// line, so a failing post plugin never changes the outcome of the backup.
					PluginInterface.executePlugins(taskSpecificationWrapper.getPostPlugins(), PluginInterface.OPERATION_BACKUP, PluginInterface.SUB_OPERATION_CREATE, PluginInterface.TYPE_POST, pluginEnvForPostPlugin);
				} catch (OperationException e) {
					//ignore errors on execution of post plugins
				}
			} else {
				logger.internal(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_NO_POST_PLUGINS_SPECIFIED));
			}	
		} else {
			logger.internal(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_NO_POST_PLUGINS_SPECIFIED));
		}
	}

	/**
	 * Get the environment variables needed for the Backup pre-operation plugins.
	 * @return List of EnvironmentVariable
	 */
	public List<EnvironmentVariable> getEnvironment() {
		List<EnvironmentVariable> pluginEnv = new ArrayList<EnvironmentVariable>();
		// This Oracle environment supplies ORACLE_HOME, ORACLE_SID and the bin and lib directories
		// appended to PATH and the library path below.
		OracleEnvironment oracleEnv = backupOperation.getProfile().lookupTargetDbOracleEnvironment(backupOperation.getOraclePlatform());

		// Make variables we want visible in pre/post scripts.
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_OPERATION_ID, backupOperation.getOperationId().toString()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_PROFILE_NAME, backupOperation.getProfileName()));
		// SM_SID comes from the target database credential, while ORACLE_SID further down comes
		// from the Oracle environment, so the two are looked up separately.
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_SID, backupOperation.getProfile().lookupTargetDatabaseCredential().getSid()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_HOST, backupOperation.getBackupOpCycle().getHostRunUpon()));
		// Without a host credential, SM_OS_USER and SM_OS_GROUP are left out of the list entirely.
		// With one, a null user or group name is passed as an empty string.
		if(backupOperation.getProfile().lookupOracleHostCredential() != null) {
			pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_OS_USER, backupOperation.getProfile().lookupOracleHostCredential().getUsername() == null ? "" : backupOperation.getProfile().lookupOracleHostCredential().getUsername()));
			pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_OS_GROUP, backupOperation.getProfile().lookupOracleHostCredential().getGroupname() == null ? "" : backupOperation.getProfile().lookupOracleHostCredential().getGroupname()));
		}
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_TYPE, backupOperation.getBackupMode().toString()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_LABEL, backupOperation.getLabel()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_ID, backupOperation.getBackupOpCycle().getId()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_RETENTION, backupOperation.getRetentionClass().toLocalizedString()));
		// SM_BACKUP_PROFILE carries the same value as SM_PROFILE_NAME.
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_PROFILE, backupOperation.getProfileName()));
		// The value is the text "true" or "false" taken from isForced.
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_ALLOW_DATABASE_SHUTDOWN, Boolean.toString(backupOperation.isForced())));	
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_SCOPE, backupOperation.getBackupScope().toString()));
		
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] {"ORACLE_HOME", oracleEnv.getOracleHome().getAbsolutePath()});
		pluginEnv.add(new EnvironmentVariable("ORACLE_HOME", oracleEnv.getOracleHome().getAbsolutePath()));
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] {"ORACLE_SID", oracleEnv.getSID()});
		pluginEnv.add(new EnvironmentVariable("ORACLE_SID", oracleEnv.getSID()));
		
		// The Oracle bin directory is appended after the process's own PATH, so commands found
		// earlier on PATH win. For example, PATH /usr/bin and home /u01/ora give
		// /usr/bin:/u01/ora/bin on a system where the separator is a colon.
		String oracleBin = oracleEnv.getOracleHome().getAbsolutePath() + File.separator + "bin";
		String path = System.getenv("PATH") + File.pathSeparator + oracleBin;
		logger.internal("setting environment [PATH]: " + path);
		pluginEnv.add(new EnvironmentVariable("PATH", path));
		
		String oracleLib = oracleEnv.getOracleHome().getAbsolutePath() + File.separator + "lib";
		// The name of the library search variable comes from the operating system object, so the
		// variable set here differs by platform. Its current value is extended with
		// ORACLE_HOME/lib in the same way as PATH; unset, it is ORACLE_HOME/lib alone.
		String libraryPathName = operatingSystem.getLibraryEnvironmentName();
		String libraryPath = System.getenv(libraryPathName);
		libraryPath = (libraryPath == null ? "" : libraryPath + File.pathSeparator) + oracleLib;
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] {libraryPathName, libraryPath});
		pluginEnv.add(new EnvironmentVariable(libraryPathName, libraryPath));
		
		return pluginEnv;
	}
	
	/**
	 * Add environment variables to the list for the post-plugins.
	 * @return List of EnvironmentVariable
	 */
	private List<EnvironmentVariable> getEnvironmentForPostPlugins() {
		
		// Every accumulator starts empty, so a variable built from one that never receives data is
		// still exported, with an empty value.
		String controlFilesLocation = "";
		String onLineRedoLogsLocation = "";
		String dataFileLocation = "";
		String archiveLogslocation = "";
		String primaryFilerName = "";
		String primaryVolumeLocation = "";
		String primarySnapshots = "";
		String primarySnapShotsAndMountPoints = "";
		String mountPoint = "";
		Set<String> mountPoints = new HashSet<String>();
		List<EnvironmentVariable> pluginEnv = new ArrayList<EnvironmentVariable>();
		Set<String> archiveLogsSet = new HashSet<String>();
		Set<String> controlFilesSet = new HashSet<String>();
		Set<String> onLineRedoLogsSet = new HashSet<String>();
		Set<String> dataFileLocationSet = new HashSet<String>();
		Set<String> primaryVolumeGroup = new HashSet<String>();
		Set<String> primarySnapshotNames = new HashSet<String>();
		DatabaseInfo databaseInfo;
		OracleEnvironment oracleEnv ;
		// The SnapDrive directory is resolved once here and is added below for every call.
		String snapdriveHome = BrandManager.getInstance().getSnapDriveDirectory().getAbsolutePath();
		

		// Make variables we want visible in pre/post scripts.
		oracleEnv = backupOperation.getProfile().lookupTargetDbOracleEnvironment(backupOperation.getOraclePlatform());

		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_OPERATION_ID, backupOperation.getOperationId().toString()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_PROFILE_NAME, backupOperation.getProfileName()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_SID, backupOperation.getProfile().lookupTargetDatabaseCredential().getSid()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_HOST, backupOperation.getBackupOpCycle().getHostRunUpon()));
		if(backupOperation.getProfile().lookupOracleHostCredential() != null) {
			pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_OS_USER, backupOperation.getProfile().lookupOracleHostCredential().getUsername() == null ? "" : backupOperation.getProfile().lookupOracleHostCredential().getUsername()));
			pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_OS_GROUP, backupOperation.getProfile().lookupOracleHostCredential().getGroupname() == null ? "" : backupOperation.getProfile().lookupOracleHostCredential().getGroupname()));
		}
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_TYPE, backupOperation.getBackupMode().toString()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_LABEL, backupOperation.getLabel()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_ID, backupOperation.getBackupOpCycle().getId()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_RETENTION, backupOperation.retentionClass.toLocalizedString()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_PROFILE, backupOperation.getProfileName()));
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_ALLOW_DATABASE_SHUTDOWN, Boolean.toString(backupOperation.isForced())));	
		pluginEnv.add(new EnvironmentVariable(PluginInterface.SM_BACKUP_SCOPE, backupOperation.getBackupScope().toString()));
			
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] {"ORACLE_HOME", oracleEnv.getOracleHome().getAbsolutePath()});
		pluginEnv.add(new EnvironmentVariable("ORACLE_HOME", oracleEnv.getOracleHome().getAbsolutePath()));
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] {"ORACLE_SID", oracleEnv.getSID()});
		pluginEnv.add(new EnvironmentVariable("ORACLE_SID", oracleEnv.getSID()));
		pluginEnv.add(new EnvironmentVariable("SM_SNAPDRIVE_HOME", snapdriveHome));
		
		String oracleBin = oracleEnv.getOracleHome().getAbsolutePath() + File.separator + "bin";
		String path = System.getenv("PATH") + File.pathSeparator + oracleBin;
		logger.internal("setting environment [PATH]: " + path);
		pluginEnv.add(new EnvironmentVariable("PATH", path));
				
		String oracleLib = oracleEnv.getOracleHome().getAbsolutePath() + File.separator + "lib";
		String libraryPathName = operatingSystem.getLibraryEnvironmentName();
		String libraryPath = System.getenv(libraryPathName);
		libraryPath = (libraryPath == null ? "" : libraryPath + File.pathSeparator) + oracleLib;
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] {libraryPathName, libraryPath});
		pluginEnv.add(new EnvironmentVariable(libraryPathName, libraryPath));
		
			
		// The snap point group of this backup cycle is inspected. If the result or its snap point
		// list is null, the snapshot loop is skipped and the filer, volume and snapshot variables
		// stay empty.
		SnapPointGroupInfo snapPointGroupInfo = backupOperation.getSnapFileArtifactInspector().inspectSnapPointGroup(backupOperation.getBackupOpCycle().getSnapPointGroup()
				.getTypedArtifact());
	
		//Adding SM_PRIMARY_SNAPSHOTS_AND_MOUNT_POINTS and SM_PRIMARY_FILER_NAME
		if (snapPointGroupInfo != null && snapPointGroupInfo.getSnapPointInfos() != null) {
			// Files are grouped by snapshot, and the map is then reversed. Each distinct file list
			// then maps to the set of snapshots that cover it.
			Map<SnapshotInfo, List<StorageComponentInfo>> snapshotToFilesMap = ResourcesRenderer.groupFilesBySnapshot(snapPointGroupInfo);
			Map<List<StorageComponentInfo>, Set<SnapshotInfo>> filesToSnapshotsMap = CollectionUtils.reverse(snapshotToFilesMap);
			for (Map.Entry<List<StorageComponentInfo>, Set<SnapshotInfo>> filesToSnapshotsEntry : filesToSnapshotsMap.entrySet()) {
				for (SnapshotInfo snapshot : filesToSnapshotsEntry.getValue()) {
					// volume identifier has the form filer:volume
					String[] snapshotInfo = snapshot.getVolume().getAbsoluteIdentifier().split(":");
					// This is overwritten on every snapshot, so when snapshots span several filers
					// only the last one visited is exported.
					primaryFilerName = snapshotInfo[0];
					primaryVolumeGroup.add(snapshotInfo[1]);
					// getMountPoints returns text like "/mnt/a , /mnt/b , ". Trimming gives
					// "/mnt/a , /mnt/b ,", and removeTrailingComma then cuts the comma, leaving
					// "/mnt/a , /mnt/b " with its trailing space.
					mountPoint = getMountPoints(filesToSnapshotsEntry.getKey());
					mountPoint = removeTrailingComma(mountPoint.trim());
					primarySnapshotNames.add(snapshot.getName());
					// Each pair is put in front of the earlier ones. Visiting snap1 with /mnt/a
					// and then snap2 with /mnt/b gives "snap2:/mnt/b snap1:/mnt/a ", in reverse
					// visiting order.
					primarySnapShotsAndMountPoints = snapshot.getName() + ":"
							+ mountPoint + " " + primarySnapShotsAndMountPoints;
					logger.internal("primarySnapShotsAndMountPoints "
							+ primarySnapShotsAndMountPoints + "Primaryfiler :"
							+ snapshotInfo[0] + "VolumeName: "
							+ snapshotInfo[1]);
					// The set drops mount strings that repeat when several snapshots share a file
					// list.
					mountPoints.add(mountPoint);
				}
			}

		}
		// The check avoids calling substring on an empty string. When it passes, the cut drops the
		// single trailing space left by the last prepend.
		if (primarySnapShotsAndMountPoints.length() > 0) {

			primarySnapShotsAndMountPoints = primarySnapShotsAndMountPoints
					.substring(0, primarySnapShotsAndMountPoints.length() - 1);
			logger.debug(
					MsgKey.API_SOAP_BEGIN_METHOD,
					new Object[] { "SM_PRIMARY_SNAPSHOTS_AND_MOUNT_POINTS",
							primarySnapShotsAndMountPoints });
			pluginEnv.add(new EnvironmentVariable(
					"SM_PRIMARY_SNAPSHOTS_AND_MOUNT_POINTS", primarySnapShotsAndMountPoints));
			logger.debug(	MsgKey.API_SOAP_BEGIN_METHOD, new Object[] { "SM_PRIMARY_SNAPSHOTS_AND_MOUNT_POINTS", primarySnapShotsAndMountPoints });
			pluginEnv.add(new EnvironmentVariable("SM_PRIMARY_SNAPSHOTS_AND_MOUNT_POINTS", primarySnapShotsAndMountPoints));
		} 		
		
		// The set is joined with commas in HashSet order, so the order of mount points can differ
		// between runs.
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_PRIMARY_MOUNT_POINTS", CollectionUtils.collectionToString(mountPoints, ",")});
		pluginEnv.add(new EnvironmentVariable("SM_PRIMARY_MOUNT_POINTS", CollectionUtils.collectionToString(mountPoints, ",")));
			
		//Adding SM_PRIMARY_VOLUMES
		Iterator<String> primaryVolumeGroupIterator = primaryVolumeGroup.iterator();
		// The volume set has already dropped duplicate volumes. Its iteration order is
		// unspecified, and each name gets a trailing comma that removeTrailingComma cuts, so
		// "vol1,vol2," becomes "vol1,vol2".
		while (primaryVolumeGroupIterator.hasNext()) {
			primaryVolumeLocation = primaryVolumeLocation + primaryVolumeGroupIterator.next() + ",";
		}
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_PRIMARY_VOLUMES", removeTrailingComma(primaryVolumeLocation)});
		pluginEnv.add(new EnvironmentVariable("SM_PRIMARY_VOLUMES", removeTrailingComma(primaryVolumeLocation)));
				
		//Adding primarysnapshotnames
		Iterator<String>  primarySnapshotNamesIterator = primarySnapshotNames.iterator();
		while (primarySnapshotNamesIterator.hasNext()) {
			primarySnapshots = primarySnapshots	+ primarySnapshotNamesIterator.next() + ",";
		}
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_PRIMARY_SNAPSHOTS_NAME", removeTrailingComma(primarySnapshots) });
		pluginEnv.add(new EnvironmentVariable("SM_PRIMARY_SNAPSHOTS_NAME", removeTrailingComma(primarySnapshots)));		
		
		//Adding SM_PRIMARY_FILER_NAME
		logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_PRIMARY_FILER_NAME", primaryFilerName });
		// This is empty when no snapshot was found, and otherwise holds only the last filer seen
		// in the loop above.
		pluginEnv.add(new EnvironmentVariable("SM_PRIMARY_FILER_NAME", primaryFilerName));
		
		// The database layout is read through the operation's database session. When it is null,
		// none of the archive log, control file, redo log or data file variables are added.
		databaseInfo = ProfileMapper.createDatabaseInfo(null, backupOperation.getDatabaseSession());
		if(databaseInfo!=null)
		{
			for (int archiveLogsIndex = 0; archiveLogsIndex < databaseInfo.getArchiveLogs().size(); archiveLogsIndex++) {
				// Only the parent directory of each archive log is kept. The set reduces several
				// logs in one directory to a single entry.
				File archiveLogsdirectory = new File(databaseInfo.getArchiveLogs().get(archiveLogsIndex).getName());
				archiveLogsSet.add(archiveLogsdirectory.getParent());
			}
		
			Iterator<String> archiveLogIterator = archiveLogsSet.iterator();
			while (archiveLogIterator.hasNext()) {
				archiveLogslocation = archiveLogslocation + archiveLogIterator.next() + ",";
			}
			logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_ARCHIVE_LOGS_LOCATIONS", removeTrailingComma(archiveLogslocation)});
			pluginEnv.add(new EnvironmentVariable("SM_ARCHIVE_LOGS_LOCATIONS", removeTrailingComma(archiveLogslocation)));
			logger.internal("Archivelog destination : " + removeTrailingComma(archiveLogslocation));

		
			// Control files are handled the same way: parent directories are collected,
			// deduplicated, joined with commas and stripped of the last comma.
			for (int controlFilesIndex = 0; controlFilesIndex < databaseInfo.getControlFiles().size(); controlFilesIndex++) {
				File controlFilesDirectory = new File(databaseInfo.getControlFiles().get(controlFilesIndex).getName());
				controlFilesSet.add(controlFilesDirectory.getParent());
			}
		
			Iterator<String> controlFilesIterator = controlFilesSet.iterator();
			while (controlFilesIterator.hasNext()) {
				controlFilesLocation = controlFilesLocation + controlFilesIterator.next() + ",";
			}
			logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_CONTROL_FILES_LOCATIONS", removeTrailingComma(controlFilesLocation)});
			pluginEnv.add(new EnvironmentVariable("SM_CONTROL_FILES_LOCATIONS", removeTrailingComma(controlFilesLocation)));
			logger.internal("Control destination : " + removeTrailingComma(controlFilesLocation));
		
			// Online redo logs follow the same directory collection pattern as archive logs and
			// control files.
			for (int redoLogsIndex = 0; redoLogsIndex < databaseInfo.getOnlineRedoLogs().size(); redoLogsIndex++) {
			
				File onLineRedoLogsDirectory = new File(databaseInfo.getOnlineRedoLogs().get(redoLogsIndex).getName());
				onLineRedoLogsSet.add(onLineRedoLogsDirectory.getParent());
			}
		
			Iterator<String> onLineRedoLogsIterator = onLineRedoLogsSet.iterator();
			while (onLineRedoLogsIterator.hasNext()) {
				onLineRedoLogsLocation = onLineRedoLogsLocation + onLineRedoLogsIterator.next() + ",";
			}
			logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_ONLINE_REDO_LOGS_LOCATIONS", removeTrailingComma(onLineRedoLogsLocation)});
			pluginEnv.add(new EnvironmentVariable("SM_ONLINE_REDO_LOGS_LOCATIONS", removeTrailingComma(onLineRedoLogsLocation)));
			logger.internal("online redologs destination : " + removeTrailingComma(onLineRedoLogsLocation));
		
			// Data files are gathered across all tablespaces, so the variable lists every distinct
			// directory holding any data file.
			for (int tableSpacesIndex = 0; tableSpacesIndex < databaseInfo.getTablespaces().size(); tableSpacesIndex++) {
			
				for (DatafileInfo dataFileInfo : databaseInfo.getTablespaces().get(tableSpacesIndex).getDatafiles()) {
					File dataFileDirectory = new File(dataFileInfo.getName());
					dataFileLocationSet.add(dataFileDirectory.getParent());
				}
			}
		
			Iterator<String>  dataFileLocationIterator = dataFileLocationSet.iterator();
			while (dataFileLocationIterator.hasNext()) {
				dataFileLocation = dataFileLocation + dataFileLocationIterator.next() + ",";
			}
			
			logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_DATA_FILES_LOCATIONS", removeTrailingComma(dataFileLocation)});
			pluginEnv.add(new EnvironmentVariable("SM_DATA_FILES_LOCATIONS", removeTrailingComma(dataFileLocation)));
			logger.internal("Datafile destination : " + removeTrailingComma(dataFileLocation));
			
			logger.debug(MsgKey.PROCESS_OPERATION_BACKUP_ENVIRONMENT_SETTING, new Object[] { "SM_SNAPDRIVE_HOME", snapdriveHome});
			// When database information exists, SM_SNAPDRIVE_HOME is added a second time with the
			// same value as the earlier entry.
			pluginEnv.add(new EnvironmentVariable("SM_SNAPDRIVE_HOME", snapdriveHome));
			
		}
		return pluginEnv;
	}

	/**
	 * Despite the name, this always drops the last character, whatever it is. If that character is
	 * a line feed preceded by a carriage return, both are removed. Null gives null, and input
	 * shorter than two characters gives an empty string.
	 */
	public static String removeTrailingComma(final String str) {
        // Character 10 is a line feed and 13 is a carriage return; they are used to detect a CRLF
        // ending.
        final char newLine = (char) 10;
        final char characterReturn = (char) 13;

        // handle invalid input

        if (str == null) {
            return null;
        }

        int strLen = str.length();

        // A one-character input such as "," gives an empty string, which is what an empty
        // accumulator plus one comma needs. A one-character value is lost as well.
        if (strLen < 2) {
            return "";
        }

        // get the last index

        final int lastIdx = strLen - 1;

        // drop the last character

        String ret = str.substring(0, lastIdx);

        // Only the original last character is tested, so a trailing comma never reaches the CRLF
        // branch.
        final char last = str.charAt(lastIdx);

        // if the last character is line feed then remove it and

        // a preceding carriage return from the input

        if (last == newLine) {
            // ret is the input minus its last character, so this index is the character just
            // before the line feed. For example, "ab\r\n" gives ret "ab\r" and the result "ab".
            if (ret.charAt(lastIdx - 1) == characterReturn) {
                return ret.substring(0, lastIdx - 1);
            }
        }

        // otherwise, just return the input line with any changes

        return ret;
    }
	
	/**
	 * @param sourceStorageComponents of type StorageComponentInfo
	 * @return comma separated string of mount points
	 */
	private String getMountPoints(final Collection<StorageComponentInfo> sourceStorageComponents) {

		// Builds text in which every identifier is followed by " , ". For example, /mnt/a and
		// /mnt/b give "/mnt/a , /mnt/b , ". Empty input returns "", and callers trim it and cut
		// the final comma.
		String mountPoint ="";
		// The components are grouped first, so each group's diskward identifiers are written once
		// and are not repeated for every member.
		Collection<Collection<StorageComponentInfo>>  storageComponentsGroupedByCommonDiskwardComponents =ResourcesRenderer.groupStorageComponentsByCommonDiskwardComponents(sourceStorageComponents);
		for (Collection<StorageComponentInfo> storageComponentsWithCommonDiskwardComponents : storageComponentsGroupedByCommonDiskwardComponents) {
			Collection<StorageComponentInfo> diskwardComponents = null;
			// The loop leaves diskwardComponents holding the list of the group's last member only.
			// The lists of the other members are not read.
			for (StorageComponentInfo sourceStorageComponent : storageComponentsWithCommonDiskwardComponents) {
				diskwardComponents = sourceStorageComponent.getDiskwardComponents();
			}
			// A group whose last member has no diskward list adds nothing to the result.
			if(diskwardComponents!=null){
				for (Iterator<StorageComponentInfo> diskwardComponentsIterator = diskwardComponents.iterator(); diskwardComponentsIterator.hasNext();) {
					mountPoint = mountPoint + diskwardComponentsIterator.next().getAbsoluteIdentifier();
					mountPoint = mountPoint + " , ";
				}
			}
		}
		return mountPoint;
	}

}

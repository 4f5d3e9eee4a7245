/*
 * The constructor builds a ScheduledBackupCreateOperation that describes the backup to run.
 * validate checks the schedule fields, the retention class and that no schedule of that name
 * exists yet. doExecute only assembles an ACTIVE ScheduleStatusInfo that wraps the schedule and
 * that backup, and returns it in a ScheduleResult. It does not call SchedulerPersistence.save.
 */
package com.soltevo.dlm.process.operation;

import java.util.Arrays;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ArchivelogPruneInfo;
import com.soltevo.dlm.api.soap.DataBackupInfo;
import com.soltevo.dlm.api.soap.FullBackupInfo;
import com.soltevo.dlm.api.soap.ScheduleCreateInfo;
import com.soltevo.dlm.api.soap.ScheduleResult;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.ScheduledBackupCreateOperation;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.common.Utils;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.process.common.PartialScopeType;
import com.soltevo.dlm.repository.processing.DatabaseOperationMode;
import com.soltevo.dlm.repository.processing.DatabaseOperationScope;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.repository.schedule.ScheduleState;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Makes a backup schedule of a profile: when it runs (its start time and frequency) and the backup
 * it runs, as the caller's host user; the server's scheduler keeps and runs it.
 */
public class ScheduleCreateOperation extends NonOpCycleOperation<ScheduleResult> {

    /**
     * Allowed frequency names, shared with ScheduleUpdateOperation through validateSchedule. The
     * frequency is upper-cased before it is compared, so "daily" is accepted and stored as DAILY.
     */
    static final List<String> FREQUENCIES = Arrays.asList("ONCE", "HOURLY", "DAILY", "WEEKLY", "MONTHLY");

    /**
     * Filled once by the constructor and handed out as the schedule's operation in doExecute.
     */
    private final ScheduledBackupCreateOperation backup = new ScheduledBackupCreateOperation();
    private final ScheduleCreateInfo schedule;

    public ScheduleCreateOperation(SnapManagerSession snapManagerSession, String profileName, DatabaseOperationMode backupMode,
            FullBackupInfo fullBackupInfo, DataBackupInfo dataBackupInfo, boolean isArchivelogsBackup, String comment, String retentionClass,
            boolean isProtect, boolean isProtectNow, boolean isNoProtect, String[] includeBackupDestinations,
            String[] excludeBackupDestinations, boolean isVerify, ArchivelogPruneInfo archivelogPruneInfo, String taskSpecXml,
            ScheduleCreateInfo schedule, boolean isForced, boolean disablehotBackup) {
        super(snapManagerSession, profileName);
        this.schedule = schedule;
        // Any non-null fullBackupInfo means a full backup; its contents are not read.
        backup.setFull(fullBackupInfo != null);
        backup.setComment(comment);
        backup.setBackupMode((backupMode == null ? DatabaseOperationMode.AUTO : backupMode).name());
        backup.setBackupRetentionClass(retentionClass);
        backup.setVerify(isVerify);
        backup.setForce(isForced);
        // isNoProtect overrides isProtect, so both true gives false.
        backup.setProtect(isProtect && !isNoProtect);
        backup.setProtectNow(isProtectNow);
        backup.setArchivelogsBackup(isArchivelogsBackup);
        backup.setIncludedArchivelogDestinations(includeBackupDestinations);
        backup.setArchivelogPruneInfo(archivelogPruneInfo);
        // Scope choice: full info wins. Otherwise data info picks DATA or PARTIAL. With neither,
        // the scope is LOGS when archive logs are asked for, else FULL.
        if (fullBackupInfo != null) {
            backup.setScope(DatabaseOperationScope.FULL.name());
        } else if (dataBackupInfo != null) {
            // A non-empty file set takes priority and is marked FILES; otherwise the tablespace
            // set is used and marked TABLESPACES. For example, no files and tablespaces [USERS]
            // gives PARTIAL over TABLESPACES, and both empty gives DATA with the type still set.
            boolean files = !Utils.isEmpty(dataBackupInfo.getBackupFileSet());
            String[] requests = files ? dataBackupInfo.getBackupFileSet() : dataBackupInfo.getBackupTablespaceSet();
            backup.setScope(Utils.isEmpty(requests) ? DatabaseOperationScope.DATA.name() : DatabaseOperationScope.PARTIAL.name());
            // A null request array stays null rather than becoming an empty list.
            backup.setBackupRequests(requests == null ? null : Arrays.asList(requests));
            backup.setPartialScopeType((files ? PartialScopeType.FILES : PartialScopeType.TABLESPACES).toString());
        } else {
            backup.setScope((isArchivelogsBackup ? DatabaseOperationScope.LOGS : DatabaseOperationScope.FULL).name());
        }
    }

    @Override
    public void validate() {
        validateSchedule(schedule);
        // The parsed value is discarded; the call is made only for the check that fromString
        // performs on the class name.
        if (backup.getBackupRetentionClass() != null) {
            RetentionClass.fromString(backup.getBackupRetentionClass());
        }
        // Passing true counts ended schedules too, so an ended schedule's name cannot be reused
        // while its file still exists.
        if (SchedulerPersistence.getInstance().getScheduleStatusInfo(getProfile(), schedule.getName(), true) != null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_EXISTS, schedule.getName(),
                    getProfileName()));
        }
    }

    /**
     * Checks a schedule's name, start time and frequency.
     */
    static void validateSchedule(ScheduleCreateInfo schedule) {
        if (schedule == null || Utils.isEmpty(schedule.getName()) || schedule.getStartTime() == null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_EMPTY, "schedule"));
        }
        // String.valueOf turns a null frequency into "null". That is not in the list, so a null
        // frequency is rejected with the frequency message rather than a NullPointerException.
        if (!FREQUENCIES.contains(String.valueOf(schedule.getFrequency()).toUpperCase())) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_FREQUENCY, schedule.getFrequency(),
                    FREQUENCIES));
        }
    }

    @Override
    protected ScheduleResult doExecute() {
        schedule.setProfileName(getProfileName());
        schedule.setFrequency(schedule.getFrequency().toUpperCase());
        // With no host login, the schedule carries no user name.
        schedule.setUserName(getSnapManagerSession().getHostLogin() == null ? null : getSnapManagerSession().getHostLogin().getUserName());
        ScheduleStatusInfo status = new ScheduleStatusInfo();
        status.setName(schedule.getName());
        // A new schedule always starts ACTIVE.
        status.setState(ScheduleState.ACTIVE.name());
        status.setScheduleCreateInfo(schedule);
        status.setOperation(backup);
        ScheduleResult result = new ScheduleResult();
        result.setOperationId(getOperationId());
        result.setSchedule(status);
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_CREATE_OPERATION_NAME);
    }
}

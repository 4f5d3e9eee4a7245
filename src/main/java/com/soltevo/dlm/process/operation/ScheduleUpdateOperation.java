/*
 * validate confirms that the old schedule exists and that the new timing fields are well formed.
 * doExecute rereads the stored status, swaps in the new ScheduleCreateInfo and name, and returns
 * the result in a ScheduleResult. The stored state and backup operation are kept, and nothing is
 * written here.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ScheduleCreateInfo;
import com.soltevo.dlm.api.soap.ScheduleResult;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Changes when a profile's schedule runs and its name; its backup and state stay.
 */
public class ScheduleUpdateOperation extends NonOpCycleOperation<ScheduleResult> {

    /**
     * The current name, used to find the stored schedule; the new name comes from
     * schedule.getName().
     */
    private final String scheduleName;
    private final ScheduleCreateInfo schedule;

    public ScheduleUpdateOperation(SnapManagerSession snapManagerSession, String profileName, String scheduleName,
            ScheduleCreateInfo schedule) {
        super(snapManagerSession, profileName);
        this.scheduleName = scheduleName;
        this.schedule = schedule;
    }

    @Override
    public void validate() {
        ScheduleDeleteOperation.stored(getProfile(), scheduleName);
        ScheduleCreateOperation.validateSchedule(schedule);
    }

    @Override
    protected ScheduleResult doExecute() {
        // Looked up again rather than carried over from validate, so the result reflects the file
        // as it is when the operation executes.
        ScheduleStatusInfo status = ScheduleDeleteOperation.stored(getProfile(), scheduleName);
        schedule.setProfileName(getProfileName());
        schedule.setFrequency(schedule.getFrequency().toUpperCase());
        // Keeps the original creator's user name, not the updating session's.
        schedule.setUserName(status.getScheduleCreateInfo().getUserName());
        // The new name and timing replace the old ones; state and operation stay as stored.
        status.setName(schedule.getName());
        status.setScheduleCreateInfo(schedule);
        ScheduleResult result = new ScheduleResult();
        result.setOperationId(getOperationId());
        result.setSchedule(status);
        return result;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_UPDATE_OPERATION_NAME);
    }
}

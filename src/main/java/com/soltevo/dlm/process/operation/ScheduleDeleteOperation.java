/*
 * validate only looks the schedule up through SchedulerPersistence, counting ended ones, and
 * throws when it is absent. doExecute returns a zero-code result with this operation's id and
 * removes nothing itself. Subclasses and ScheduleUpdateOperation reuse the lookup, and
 * ScheduleChangeStateOperation also reads scheduleName.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ScheduleStatusInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerResult;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.NonOpCycleOperation;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Checks that a profile's schedule exists before the server's scheduler deletes it.
 */
public class ScheduleDeleteOperation extends NonOpCycleOperation<SnapManagerResult> {

    /**
     * Protected so that ScheduleChangeStateOperation can read it in its own validate.
     */
    protected final String scheduleName;

    public ScheduleDeleteOperation(SnapManagerSession snapManagerSession, String profileName, String scheduleName) {
        super(snapManagerSession, profileName);
        this.scheduleName = scheduleName;
    }

    @Override
    public void validate() {
        stored(getProfile(), scheduleName);
    }

    /**
     * @throws OperationException when the profile has no such schedule
     */
    static ScheduleStatusInfo stored(Profile profile, String scheduleName) {
        // true includes ENDED schedules, so an ended schedule can still be found here.
        ScheduleStatusInfo status = SchedulerPersistence.getInstance().getScheduleStatusInfo(profile, scheduleName, true);
        if (status == null) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_NOT_FOUND, scheduleName));
        }
        return status;
    }

    @Override
    protected SnapManagerResult doExecute() {
        return new SnapManagerResult(0, null, null, getOperationId());
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_DELETE_OPERATION_NAME);
    }
}

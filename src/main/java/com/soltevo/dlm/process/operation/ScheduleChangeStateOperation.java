/*
 * Uses the inherited lookup of a stored schedule, ended ones included, and then refuses to move an
 * ended schedule to any state other than ENDED. doExecute is inherited, so it returns a zero-code
 * result with this operation's id.
 */
package com.soltevo.dlm.process.operation;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.repository.schedule.ScheduleState;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Checks that a profile's schedule may move to a state before the server's scheduler moves it: an
 * ended schedule stays ended.
 */
public class ScheduleChangeStateOperation extends ScheduleDeleteOperation {

    /**
     * The requested state as text; it is parsed only inside validate, by ScheduleState.fromString.
     */
    private final String state;

    public ScheduleChangeStateOperation(SnapManagerSession snapManagerSession, String profileName, String scheduleName, String state) {
        super(snapManagerSession, profileName, scheduleName);
        this.state = state;
    }

    @Override
    public void validate() {
        // stored throws when the schedule is absent, so an unknown name fails before the states
        // are compared. ENDED to ENDED passes, while current ENDED with requested ACTIVE throws.
        ScheduleState current = ScheduleState.fromString(stored(getProfile(), scheduleName).getState());
        if (current == ScheduleState.ENDED && ScheduleState.fromString(state) != ScheduleState.ENDED) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_ENDED, scheduleName));
        }
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_SCHEDULE_CHANGE_STATE_OPERATION_NAME);
    }
}

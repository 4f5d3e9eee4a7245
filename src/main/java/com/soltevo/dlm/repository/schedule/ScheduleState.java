package com.soltevo.dlm.repository.schedule;

import java.util.Locale;

/**
 * The state of a backup schedule.
 */
public enum ScheduleState {
    ACTIVE,
    SUSPENDED,
    ENDED;

    /**
     * @param state a state's name in any case
     * @throws IllegalArgumentException for an unknown state
     */
    public static ScheduleState fromString(String state) {
        return valueOf(state.trim().toUpperCase(Locale.ROOT));
    }

    public boolean isActive() {
        return this == ACTIVE;
    }
}

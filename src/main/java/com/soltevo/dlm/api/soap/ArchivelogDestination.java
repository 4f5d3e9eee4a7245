package com.soltevo.dlm.api.soap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One archive log destination of a target database and the kind of database it serves.
 */
@Getter
@Setter
@NoArgsConstructor
public class ArchivelogDestination {
    private Target target;
    private String destination;

    /**
     * Whether a destination is local to the primary database or feeds a standby database.
     */
    public enum Target {
        PRIMARY,
        STANDBY;

        public boolean isStandby() {
            return this == STANDBY;
        }
    }
}

package com.soltevo.dlm.api.soap;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How a restored database is recovered: not at all (NONE), with all the redo there is (ALL_LOGS), up to a change
 * (SCN) or up to a time (DATE); with the other places to read archived logs from.
 */
@Getter
@Setter
@NoArgsConstructor
public class RecoveryType {
    private String recoveryMode;
    private Long untilScn;
    private Date untilDate;
    private String[] recoverFromLocations;
}

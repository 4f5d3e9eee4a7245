package com.soltevo.dlm.api.soap;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which archive logs a prune removes: the destinations pruned, and all logs or those up to a change
 * number, a log sequence or a date.
 */
@Getter
@Setter
@NoArgsConstructor
public class ArchivelogPruneInfo {
    private String[] pruneDestinationsList;
    private boolean all;
    private Long untilSCN;
    private Long untilSequence;
    private PruneBeforeDurationInfo pruneBeforeDurationInfo;

    /**
     * The date before which archive logs are pruned.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class PruneBeforeDurationInfo {
        private Date beforeDate;
    }
}

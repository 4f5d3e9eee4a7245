/* Stand-in for the maker's Oracle library (not served by any registry): where a recovery stops. */
package com.soltevo.oracle.database.recovery;

import java.util.Date;

/**
 * Where a recovery stops: at the earliest consistent state, after all the redo there is, or at a
 * change number or time (the subclasses).
 */
public class RecoveryPoint {

    /**
     * Stops as soon as the files are consistent (the end of an online backup).
     */
    public static final RecoveryPoint EARLIEST_CONSISTENT = new RecoveryPoint(true);

    /**
     * Applies all redo, archived and online: a complete recovery.
     */
    public static final RecoveryPoint ALL_LOGS = new RecoveryPoint(false);

    private final boolean earliestConsistent;

    protected RecoveryPoint(boolean earliestConsistent) {
        this.earliestConsistent = earliestConsistent;
    }

    public boolean isEarliestConsistent() {
        return earliestConsistent;
    }

    /**
     * @return true when redo from that change (written at that time, when known) lies past this
     *         point, so that the point was reached before it
     */
    public boolean isReachedBy(long changeNumber, Date date) {
        return false;
    }

    @Override
    public String toString() {
        return earliestConsistent ? "earliest consistent" : "all logs";
    }
}

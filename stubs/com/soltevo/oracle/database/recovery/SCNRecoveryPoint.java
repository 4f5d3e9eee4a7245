/* Stand-in for the maker's Oracle library (not served by any registry): recovery up to a change number. */
package com.soltevo.oracle.database.recovery;

import java.util.Date;

/**
 * Recovery up to and including a change number.
 */
public class SCNRecoveryPoint extends RecoveryPoint {

    private final long changeNumber;

    public SCNRecoveryPoint(Long changeNumber) {
        super(false);
        this.changeNumber = changeNumber;
    }

    public long getChangeNumber() {
        return changeNumber;
    }

    @Override
    public boolean isReachedBy(long requestedChangeNumber, Date date) {
        return requestedChangeNumber > changeNumber;
    }

    @Override
    public String toString() {
        return "change " + changeNumber;
    }
}

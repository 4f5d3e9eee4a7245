/* Stand-in for the maker's Oracle library (not served by any registry): recovery up to a time. */
package com.soltevo.oracle.database.recovery;

import java.util.Date;

/**
 * Recovery of the changes made up to and including a time.
 */
public class DateRecoveryPoint extends RecoveryPoint {

    private final Date date;

    public DateRecoveryPoint(Date date) {
        super(false);
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean isReachedBy(long changeNumber, Date requestedDate) {
        return requestedDate != null && requestedDate.after(date);
    }

    @Override
    public String toString() {
        return "time " + date;
    }
}

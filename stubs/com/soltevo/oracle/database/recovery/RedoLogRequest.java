/* Stand-in for the maker's Oracle library (not served by any registry): the redo a recovery asks for. */
package com.soltevo.oracle.database.recovery;

import java.util.Date;

import lombok.EqualsAndHashCode;

/**
 * The redo log a recovery needs next: the one of the thread that holds the change. Two requests
 * are equal when thread and change are; the date, when known, is that of the last change applied.
 */
@EqualsAndHashCode(exclude = "date")
public class RedoLogRequest {

    private final long threadNumber;
    private final long changeNumber;
    private final Date date;

    public RedoLogRequest(Long threadNumber, Long changeNumber) {
        this(threadNumber, changeNumber, null);
    }

    public RedoLogRequest(Long threadNumber, Long changeNumber, Date date) {
        this.threadNumber = threadNumber;
        this.changeNumber = changeNumber;
        this.date = date;
    }

    public long getThreadNumber() {
        return threadNumber;
    }

    public long getChangeNumber() {
        return changeNumber;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "thread " + threadNumber + " change " + changeNumber;
    }
}

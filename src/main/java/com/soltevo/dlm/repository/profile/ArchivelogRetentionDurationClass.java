package com.soltevo.dlm.repository.profile;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The unit in which archive-log backups are kept.
 */
public enum ArchivelogRetentionDurationClass {
    HOURS(Calendar.HOUR_OF_DAY),
    DAYS(Calendar.DAY_OF_MONTH),
    WEEKS(Calendar.WEEK_OF_YEAR),
    MONTHS(Calendar.MONTH);

    private final int calendarField;

    ArchivelogRetentionDurationClass(int calendarField) {
        this.calendarField = calendarField;
    }

    /**
     * @return the unit's name in lower case, as stored and shown: hours, days, weeks or months
     */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * @return now less the duration in this unit
     */
    public Date calculateExpirationDate(int duration) {
        Calendar expiration = Calendar.getInstance();
        expiration.add(calendarField, -duration);
        return expiration.getTime();
    }
}

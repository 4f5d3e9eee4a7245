package com.soltevo.dlm.repository.profile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * How long a backup is kept: by the hourly, daily, weekly or monthly retention policy, or always.
 */
public enum RetentionClass {
    HOURLY(Calendar.HOUR_OF_DAY),
    DAILY(Calendar.DAY_OF_MONTH),
    WEEKLY(Calendar.WEEK_OF_YEAR),
    MONTHLY(Calendar.MONTH),
    UNLIMITED(0);

    private final int calendarField;

    RetentionClass(int calendarField) {
        this.calendarField = calendarField;
    }

    /**
     * @param retentionClass a class's name or localized text, in any case
     * @return the class, or null for null
     * @throws IllegalArgumentException for an unknown class
     */
    public static RetentionClass fromString(String retentionClass) {
        if (retentionClass == null) {
            return null;
        }
        for (RetentionClass value : values()) {
            if (value.name().equalsIgnoreCase(retentionClass.trim()) || value.toLocalizedString().equalsIgnoreCase(retentionClass.trim())) {
                return value;
            }
        }
        throw new IllegalArgumentException(retentionClass);
    }

    public static List<RetentionClass> valuesNotUnlimited() {
        List<RetentionClass> limited = new ArrayList<RetentionClass>(List.of(values()));
        limited.remove(UNLIMITED);
        return limited;
    }

    /**
     * @return now less the duration in this class's unit; for UNLIMITED the beginning of time, so
     *         that nothing is older
     */
    public Date calculateExpirationDate(int duration) {
        if (this == UNLIMITED) {
            return new Date(0);
        }
        Calendar expiration = Calendar.getInstance();
        expiration.add(calendarField, -duration);
        return expiration.getTime();
    }

    public String toLocalizedString() {
        return MessageBundle.localizeMessage(MsgKey.parseKey("repository.retentionClass." + name()));
    }
}

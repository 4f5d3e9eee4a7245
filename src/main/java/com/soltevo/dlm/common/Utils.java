package com.soltevo.dlm.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.soltevo.common.logging.NALogger;
import com.soltevo.common.util.CollectionUtils;
import com.soltevo.common.util.StringUtils;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.utilities.GlobalContext;
import com.soltevo.dlm.utilities.SmoVersionInfo;

/**
 * Small helpers shared by the server, the operations and the GUI.
 */
public final class Utils {

    private static final NALogger logger = NALogger.getLogger(Utils.class);

    private Utils() {}

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    /**
     * @return true for null or an id whose raw id is empty
     */
    public static boolean isEmpty(OperationId operationId) {
        return operationId == null || isEmpty(operationId.getRawId());
    }

    public static boolean isEmpty(Object[] array) {
        return CollectionUtils.isEmpty(array);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * @return the elements' string forms in their order, or null for a null array
     */
    public static Set<String> toStringSet(Object[] array) {
        return array == null ? null : Arrays.stream(array).map(String::valueOf).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * @return the ids of the backups, in their order
     */
    public static List<OperationId> opcycleToOpId(List<BackupOperationCycle> backups) {
        return backups.stream().map(backup -> new OperationId(backup.getId())).collect(Collectors.toList());
    }

    public static String collectionToString(Collection<String> collection, String separator) {
        return StringUtils.collectionToString(collection, separator);
    }

    public static String nullSafeString(String s) {
        return s == null ? "" : s;
    }

    /**
     * @return the calendar at that date, or null for null
     */
    public static Calendar calendarFromDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Display case for an upper-case name: NONE gives None, NOT_CONFORMANT gives Not Conformant.
     */
    public static String getCamelCase(String name) {
        if (name == null) {
            return null;
        }
        return Arrays.stream(name.trim().toLowerCase(Locale.ROOT).split("[_\\s]+"))
                .filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }

    /**
     * An Oracle SID: a letter followed by up to seven letters, digits or underscores.
     */
    public static boolean isValidSID(String sid) {
        return sid != null && sid.matches("[A-Za-z][A-Za-z0-9_]{0,7}");
    }

    /**
     * @return the message of the throwable, or of the first cause that has one, or else the class
     *         name
     */
    public static String niceThrowableMessage(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (!isEmpty(t.getMessage())) {
                return t.getMessage();
            }
        }
        return throwable.getClass().getName();
    }

    public static String niceThrowableMessageWithStacktrace(Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        return niceThrowableMessage(throwable) + System.lineSeparator() + trace;
    }

    /**
     * Logs the version, the Java runtime and the operating system of this process.
     */
    public static void logSystemInformation() {
        logger.internal("Version %s, Java %s (%s), %s %s %s, pid %s", SmoVersionInfo.VERSION, System.getProperty("java.version"),
                System.getProperty("java.vendor"), GlobalContext.getOperatingSystem().getPlatform(),
                GlobalContext.getOperatingSystem().getVersion(), GlobalContext.getOperatingSystem().getArch(),
                GlobalContext.getOperatingSystem().getPID());
    }
}

package com.soltevo.dlm.process.operation;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.processing.OperationCycle;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.ProfileHistory;
import com.soltevo.dlm.utilities.ConfigManager;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The operation history of profiles: which operations a profile keeps entries of, and how many.
 * A profile's history settings name, per operation (history.enable.backup, ...), a retention class
 * (the texts of Count, Daily, Weekly and Monthly) and a count: the newest count entries, or those
 * of the last count days, weeks or months. A profile without settings keeps none; the choice of
 * history.enable.notEnabled is stored as no settings.
 */
public final class HistoryUtils {

    /**
     * @return whether the operation name is the choice to keep no history
     */
    static boolean isNotEnabled(String operationName) {
        return operationName.equals(ConfigManager.getConfigManager().getProperties().getProperty("history.enable.notEnabled"));
    }

    private HistoryUtils() {}

    /**
     * @return the profile's setting for the operation, or null when it keeps no entries of it
     */
    public static ProfileHistory settingFor(Profile profile, String operationName) {
        ProfileHistory setting = null;
        for (ProfileHistory history : profile.getProfileHistorySet()) {
            if (history.getOperationName().equals(operationName)) {
                setting = history;
            }
        }
        return setting;
    }

    /**
     * Keeps an entry of an operation that ended, when the profile keeps such entries, and drops
     * the entries its setting no longer keeps.
     */
    public static void record(Repository repository, Profile profile, OperationCycle cycle, String operationName, List<String> log) {
        if (settingFor(profile, operationName) == null) {
            return;
        }
        OperationHistory entry = new OperationHistory();
        entry.setForProfile(profile);
        entry.setOperationId(cycle.getId());
        entry.setOperationName(operationName);
        entry.setLabel(cycle.getLabel());
        entry.setStatus(cycle.getStatus() == null ? null : cycle.getStatus().name());
        entry.setStartDate(cycle.getStartDate());
        entry.setEndDate(cycle.getEndDate());
        entry.setHostName(cycle.getHostRunUpon());
        entry.setLog(String.join("\n", log));
        repository.save(entry);
        purge(repository, profile, operationName);
    }

    /**
     * Drops the profile's entries of the operation that its setting does not keep; all of them
     * without a setting.
     *
     * @return how many were dropped
     */
    public static int purge(Repository repository, Profile profile, String operationName) {
        ProfileHistory setting = settingFor(profile, operationName);
        List<OperationHistory> entries = repository.getSession().createQuery("from OperationHistory h where h.forProfile = :profile"
                + " and h.operationName = :name order by h.startDate desc", OperationHistory.class).setParameter("profile", profile)
                .setParameter("name", operationName).list();
        int dropped = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (setting == null || !isKept(setting, i, entries.get(i).getStartDate())) {
                repository.delete(entries.get(i));
                dropped++;
            }
        }
        return dropped;
    }

    /**
     * @param index the entry's place among the operation's entries, newest first
     */
    static boolean isKept(ProfileHistory setting, int index, Date startDate) {
        int[] fields = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH};
        MsgKey[] classes = {MsgKey.HISTORY_RETENTION_DAILY, MsgKey.HISTORY_RETENTION_WEEKLY, MsgKey.HISTORY_RETENTION_MONTHLY};
        for (int i = 0; i < classes.length; i++) {
            if (MessageBundle.localizeMessage(classes[i]).equals(setting.getRetentionClass())) {
                Calendar oldest = Calendar.getInstance();
                oldest.add(fields[i], -setting.getCount());
                return startDate != null && !startDate.before(oldest.getTime());
            }
        }
        return index < setting.getCount();
    }
}

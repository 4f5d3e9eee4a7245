/*
 * Stateless singleton that converts retention policies from the repository's RetentionPolicy to
 * the service's RetentionPolicyInfo, one per class. It also builds the default policies from
 * configuration properties. coalesceRetentionPolicyInfos is the step that turns a list of policies
 * into a RetentionInfo, keeping one per class in the enum's order; the defaults pass through it
 * too.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.soltevo.dlm.api.soap.RetentionInfo;
import com.soltevo.dlm.api.soap.RetentionPolicyInfo;
import com.soltevo.dlm.repository.profile.RetentionClass;
import com.soltevo.dlm.repository.profile.RetentionPolicy;
import com.soltevo.dlm.utilities.ConfigManager;

/**
 * Converts retention policies between the service's form (RetentionInfo, one RetentionPolicyInfo
 * per class) and the repository's, and gives the default policies of the configuration
 * (retain.<class>.count and .duration).
 */
public final class RetentionPolicyUtils {

    private static final RetentionPolicyUtils INSTANCE = new RetentionPolicyUtils();

    private RetentionPolicyUtils() {}

    public static RetentionPolicyUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @return the policies the retention holds; none for null
     */
    public Collection<RetentionPolicyInfo> extractRetentionPolicyInfos(RetentionInfo retentionInfo) {
        // Returns a new list in both cases, so callers can change it without touching
        // retentionInfo.
        return retentionInfo == null || retentionInfo.getRetentionPolicyInfos() == null ? new ArrayList<RetentionPolicyInfo>()
                : new ArrayList<RetentionPolicyInfo>(retentionInfo.getRetentionPolicyInfos());
    }

    /**
     * @return the default policy of each limited retention class
     */
    public List<RetentionPolicyInfo> getDefaultRetentionPolicyInfos() {
        List<RetentionPolicyInfo> defaults = new ArrayList<RetentionPolicyInfo>();
        for (RetentionClass retentionClass : RetentionClass.valuesNotUnlimited()) {
            // The key is built from the class name lower-cased in the root locale; a class named
            // DAILY would read retain.daily.count and retain.daily.duration, whatever the default
            // locale.
            String key = "retain." + retentionClass.name().toLowerCase(Locale.ROOT);
            RetentionPolicyInfo policy = new RetentionPolicyInfo();
            policy.setRetentionClass(retentionClass.name());
            // A missing or non-numeric property throws NumberFormatException, so the defaults need
            // both properties set for every class returned by valuesNotUnlimited.
            policy.setBackupsToRetain(Integer.parseInt(ConfigManager.getConfigManager().getProperties().getProperty(key + ".count")));
            policy.setDuration(Integer.parseInt(ConfigManager.getConfigManager().getProperties().getProperty(key + ".duration")));
            defaults.add(policy);
        }
        return defaults;
    }

    public RetentionInfo getDefaultRetentionPolicyInfosAsRetentionInfo() {
        // Goes through coalesceRetentionPolicyInfos so the defaults come back one per class, in
        // the enum's order.
        return coalesceRetentionPolicyInfos(getDefaultRetentionPolicyInfos());
    }

    public Collection<RetentionPolicyInfo> createRetentionPolicyInfosFromRetentionPolicies(List<RetentionPolicy> retentionPolicies) {
        List<RetentionPolicyInfo> infos = new ArrayList<RetentionPolicyInfo>();
        // Converts one for one in list order, with no merging, so duplicate classes stay
        // duplicated.
        for (RetentionPolicy policy : retentionPolicies) {
            infos.add(convertRetentionPolicyToRetentionPolicyInfo(policy));
        }
        return infos;
    }

    public RetentionPolicyInfo convertRetentionPolicyToRetentionPolicyInfo(RetentionPolicy policy) {
        RetentionPolicyInfo info = new RetentionPolicyInfo();
        // Stores the class by its enum name; backupsToRetain and duration are copied unchanged.
        info.setRetentionClass(policy.getRetentionClass().name());
        info.setBackupsToRetain(policy.getBackupsToRetain());
        info.setDuration(policy.getDuration());
        return info;
    }

    /**
     * @return one policy per class, the last given for a class winning, in the classes' order
     */
    public RetentionInfo coalesceRetentionPolicyInfos(List<RetentionPolicyInfo> retentionPolicyInfos) {
        // A TreeMap keyed on the enum orders the classes by declaration; put replaces earlier
        // entries, so [A:5, B:3, A:7] gives A:7 then B:3 when A is declared before B.
        Map<RetentionClass, RetentionPolicyInfo> byClass = new TreeMap<RetentionClass, RetentionPolicyInfo>();
        for (RetentionPolicyInfo info : retentionPolicyInfos) {
            byClass.put(RetentionClass.fromString(info.getRetentionClass()), info);
        }
        return new RetentionInfo(new ArrayList<RetentionPolicyInfo>(byClass.values()));
    }
}

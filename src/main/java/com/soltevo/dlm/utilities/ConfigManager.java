package com.soltevo.dlm.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import com.soltevo.common.util.ConfigBundle;

/**
 * Configuration: defaults bundled beside this class, overridden by a file of the same settings in
 * the configuration directory (the system property dlm.config.dir, by default ~/.dlm).
 */
public class ConfigManager extends ConfigBundle {

    /**
     * The typed settings; each reads the property named by its constant in lower case with dots,
     * e.g. SMO_SERVER_PORT reads smo.server.port.
     */
    public enum ConfigEnum {
        ARCHIVELOGS_CONSOLIDATE,
        SMO_SERVER_PORT,
        RESTORE_SECONDARY_ACCESS_POLICY,
        SCHEDULE_CONFLICT_WINDOW_IN_MINUTES,
        CALCULATE_RECOVERY_STATUS,
        SERVER_LOG_DIR,
        MAX_ROLLING_OP_FACTORY_LOGS,
        BACKUP_CONSOLIDATE_OP_CLEAR_CACHE,
        RETAIN_ALWAYS_FREE_EXPIRED_BACKUPS,
        RECOVERY_RETRYCOUNT_ARCHIVELOG_PERBACKUP,
        BACKUPLIST_OP_CLEAR_CACHE,
        SCHEDULE_ENABLED;

        public String getKey() {
            return name().toLowerCase(Locale.ROOT).replace('_', '.');
        }
    }

    private static final ConfigManager SERVER_CONFIG = new ConfigManager("smo.properties", "smo.config");

    /**
     * @param defaults the bundled defaults, beside this class
     * @param overrides the name of the overriding file in the configuration directory
     */
    ConfigManager(String defaults, String overrides) {
        super(load(defaults, new File(getConfigDirectory(), overrides)));
    }

    /**
     * @return the server's configuration
     */
    public static ConfigManager getConfigManager() {
        return SERVER_CONFIG;
    }

    public static File getConfigDirectory() {
        return new File(System.getProperty("dlm.config.dir", new File(System.getProperty("user.home"), ".dlm").getPath()));
    }

    public String getConfigAsString(ConfigEnum setting) {
        return getProperties().getProperty(setting.getKey());
    }

    public boolean getConfigAsBoolean(ConfigEnum setting) {
        return Boolean.parseBoolean(getConfigAsString(setting).trim());
    }

    public int getConfigAsInt(ConfigEnum setting) {
        return Integer.parseInt(getConfigAsString(setting).trim());
    }

    /**
     * @return the setting as a file; a relative path lies in the configuration directory
     */
    public File getConfigAsFile(ConfigEnum setting) {
        File file = new File(getConfigAsString(setting).trim());
        return file.isAbsolute() ? file : new File(getConfigDirectory(), file.getPath());
    }

    private static Properties load(String defaults, File overrides) {
        Properties properties = new Properties();
        try (InputStream in = ConfigManager.class.getResourceAsStream(defaults)) {
            properties.load(in);
            if (overrides.isFile()) {
                try (InputStream override = new FileInputStream(overrides)) {
                    properties.load(override);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the configuration " + overrides, e);
        }
        return properties;
    }
}

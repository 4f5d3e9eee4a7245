package com.soltevo.dlm.utilities;

import com.soltevo.common.platform.OperatingSystem;

/**
 * Process-wide services: configuration and operating system.
 */
public final class GlobalContext {

    private static final OperatingSystem OPERATING_SYSTEM = OperatingSystem.createInstance();

    private static ConfigManager guiConfigManager;

    private GlobalContext() {}

    public static ConfigManager getConfigManager() {
        return ConfigManager.getConfigManager();
    }

    /**
     * @return the GUI's configuration, read when first asked for
     */
    public static synchronized ConfigManager getGUIConfigManager() {
        if (guiConfigManager == null) {
            guiConfigManager = new ConfigManager("gui.properties", "gui.config");
        }
        return guiConfigManager;
    }

    public static OperatingSystem getOperatingSystem() {
        return OPERATING_SYSTEM;
    }
}

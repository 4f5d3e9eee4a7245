package com.soltevo.dlm.utilities;

import com.soltevo.common.platform.OperatingSystem;
import com.soltevo.dlm.api.soap.common.SnapManagerClientDescriptor.SnapManagerClientType;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.common.RepositoryFactory;

/**
 * Process-wide services: configuration, operating system, the kind of program this process is, and
 * the creation of records in the repository this thread works in.
 */
public final class GlobalContext {

    private static final OperatingSystem OPERATING_SYSTEM = OperatingSystem.createInstance();

    private static ConfigManager guiConfigManager;

    private static SnapManagerClientType clientType;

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

    public static void setClientDescriptor(SnapManagerClientType type) {
        clientType = type;
    }

    /**
     * @return the factories of the repository this thread opened last
     */
    public static RepositoryFactory getRepositoryFactory() {
        return new RepositoryFactory(Repository.getCurrent());
    }
}

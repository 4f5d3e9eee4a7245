package com.soltevo.dlm.common.branding;

import java.io.File;

import com.soltevo.dlm.utilities.ConfigManager;

/**
 * Where the parts of this installation lie.
 */
public final class BrandManager {

    private static final BrandManager INSTANCE = new BrandManager();

    private BrandManager() {}

    public static BrandManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the directory of the host's storage agent, which plugins are told of: storage-agent
     *         in the configuration directory
     */
    public File getSnapDriveDirectory() {
        return new File(ConfigManager.getConfigDirectory(), "storage-agent");
    }
}

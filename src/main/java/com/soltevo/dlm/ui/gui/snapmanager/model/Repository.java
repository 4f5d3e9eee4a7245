package com.soltevo.dlm.ui.gui.snapmanager.model;

import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;

/**
 * A repository the GUI's user works with.
 */
public class Repository {

    private final RepositoryConnectionInfo repoInfo;

    public Repository(RepositoryConnectionInfo repoInfo) {
        this.repoInfo = repoInfo;
    }

    public RepositoryDescriptor getRepositoryDescriptor() {
        return new RepositoryDescriptor(repoInfo);
    }

    /**
     * @return the name the user shows the host under, or null for its own
     */
    public String mapHostName(String hostName) {
        return GUICredentialManager.getInstance().getHostAlias(hostName);
    }

    public RepositoryConnectionInfo getRepoInfo() {
        return repoInfo;
    }

    public String getShortName() {
        return repoInfo.getUserName() + "@" + repoInfo.getServiceName();
    }
}

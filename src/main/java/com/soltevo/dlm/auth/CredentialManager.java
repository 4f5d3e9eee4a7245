package com.soltevo.dlm.auth;

import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.api.soap.common.UserCredentials;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.ui.facade.PasswordlessConnectionInfo;
import com.soltevo.dlm.ui.facade.SmoException;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Resolves a user's profiles and repositories to the repositories the user works in, through the
 * repository mappings of the user's credentials.
 */
public class CredentialManager {

    private final UserCredentials userCredentials;

    public CredentialManager(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    /**
     * @throws SmoException when no repository of the user holds the profile
     */
    public RepositoryDescriptor repositoryDescriptorFromProfile(String profileName) {
        return new RepositoryDescriptor(repositoryConnectionInfoFromProfile(profileName));
    }

    /**
     * @return the user's repository known to hold the profile, else the first that holds it, which
     *         the user's credentials then remember (so that it is known after the profile is gone)
     * @throws SmoException when none does
     */
    public RepositoryConnectionInfo repositoryConnectionInfoFromProfile(String profileName) {
        for (RepositoryMapping mapping : mappings()) {
            if (mapping.getProfileNames() != null && mapping.getProfileNames().contains(profileName)) {
                return mapping.getRepositoryConnectionInfo();
            }
        }
        for (RepositoryMapping mapping : mappings()) {
            Repository repository = new Repository(new RepositoryDescriptor(mapping.getRepositoryConnectionInfo()));
            try {
                if (repository.getRepositoryManager().queryProfile(profileName) != null) {
                    if (mapping.getProfileNames() == null) {
                        mapping.setProfileNames(new ArrayList<String>());
                    }
                    mapping.getProfileNames().add(profileName);
                    return mapping.getRepositoryConnectionInfo();
                }
            } finally {
                repository.close();
            }
        }
        throw new SmoException(MessageBundle.localizeMessage(MsgKey.AUTH_PROFILE_NOT_IN_REPOSITORIES, profileName,
                userCredentials.getClientUserName()));
    }

    /**
     * @param repoName the repository's database (service) name
     * @param repoUser the repository user
     * @throws SmoException when the user has no such repository
     */
    public RepositoryMapping findRepositoryMapping(String repoName, String repoUser) {
        for (RepositoryMapping mapping : mappings()) {
            RepositoryConnectionInfo connection = mapping.getRepositoryConnectionInfo();
            if (connection.getServiceName().equalsIgnoreCase(repoName) && connection.getUserName().equalsIgnoreCase(repoUser)) {
                return mapping;
            }
        }
        throw new SmoException(MessageBundle.localizeMessage(MsgKey.AUTH_REPOSITORY_NOT_MAPPED, repoUser + "@" + repoName,
                userCredentials.getClientUserName()));
    }

    /**
     * @return the descriptor, with the password the user keeps for it, of the user's repository
     *         that the connection names
     * @throws SmoException when the user has no such repository
     */
    public RepositoryDescriptor repositoryDescriptorFromPasswordlessConnectionInfo(PasswordlessConnectionInfo connectionInfo) {
        for (RepositoryMapping mapping : mappings()) {
            if (connectionInfo.equalsPasswordedRepoInfo(mapping.getRepositoryConnectionInfo())) {
                return new RepositoryDescriptor(mapping.getRepositoryConnectionInfo());
            }
        }
        throw new SmoException(MessageBundle.localizeMessage(MsgKey.AUTH_REPOSITORY_NOT_MAPPED, connectionInfo.getUserName() + "@"
                + connectionInfo.getServiceName(), userCredentials.getClientUserName()));
    }

    private List<RepositoryMapping> mappings() {
        return userCredentials == null || userCredentials.getRepositoryMappings() == null ? new ArrayList<RepositoryMapping>()
                : userCredentials.getRepositoryMappings();
    }
}

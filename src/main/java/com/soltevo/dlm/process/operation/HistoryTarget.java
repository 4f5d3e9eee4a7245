/*
 * Holds the profile selection shared by the history list, purge, remove and set operations: named
 * profiles, or every profile when allProfiles is set, plus an optional repository. locate picks
 * the repository to connect to with the caller's credentials. profiles resolves the selection
 * within that repository. info turns a stored entry into its service form.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.HistoryOperationInfo;
import com.soltevo.dlm.api.soap.common.OperationId;
import com.soltevo.dlm.api.soap.common.RepositoryConnectionInfo;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.auth.CredentialManager;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.RepositoryManager;
import com.soltevo.dlm.repository.history.OperationHistory;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.ui.facade.PasswordlessConnectionInfo;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * The profiles an operation-history request names: some profiles, or all profiles of the
 * repository given, found among the caller's repositories.
 */
final class HistoryTarget {

    private final String[] profileNames;
    private final boolean allProfiles;
    private final RepositoryConnectionInfo repository;

    HistoryTarget(String[] profileNames, boolean allProfiles, RepositoryConnectionInfo repository) {
        // A null array becomes an empty one, so locate and profiles can read its length and loop
        // over it without null checks.
        this.profileNames = profileNames == null ? new String[0] : profileNames;
        this.allProfiles = allProfiles;
        this.repository = repository;
    }

    /**
     * @return the repository given, or that of the first profile named
     */
    RepositoryDescriptor locate(SnapManagerSession session) {
        CredentialManager credentials = new CredentialManager(session.getUserCredentials());
        // A given repository wins over profile names. With allProfiles set and no repository, a
        // profile name is still needed to find one.
        if (repository != null) {
            return credentials.repositoryDescriptorFromPasswordlessConnectionInfo(new PasswordlessConnectionInfo(repository));
        }
        if (profileNames.length == 0) {
            throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_FIELD_EMPTY, "profile"));
        }
        // Only the first name picks the repository. Later names are looked up in that same
        // repository and fail as not found if they are absent there.
        return credentials.repositoryDescriptorFromProfile(profileNames[0]);
    }

    List<Profile> profiles(RepositoryManager manager) {
        if (allProfiles) {
            // With allProfiles set, the names are ignored and every profile of the repository is
            // returned, sorted by name.
            return manager.repository.getSession().createQuery("from Profile p order by p.name", Profile.class).list();
        }
        List<Profile> profiles = new ArrayList<Profile>();
        for (String name : profileNames) {
            Profile profile = manager.queryProfile(name);
            // An unknown name fails the whole request before any list is returned.
            if (profile == null) {
                throw new OperationException(MessageBundle.localizeMessage(MsgKey.PROCESS_COMMON_PROFILE_NOT_FOUND, name));
            }
            profiles.add(profile);
        }
        return profiles;
    }

    /**
     * @return the entry as the service shows it, with its log when asked for
     */
    static HistoryOperationInfo info(OperationHistory entry, boolean withLog) {
        HistoryOperationInfo info = new HistoryOperationInfo();
        info.setOperationId(new OperationId(entry.getOperationId()));
        info.setProfileName(entry.getForProfile().getName());
        info.setOperationName(entry.getOperationName());
        info.setLabel(entry.getLabel());
        info.setStatus(entry.getStatus());
        info.setStartDate(entry.getStartDate());
        info.setEndDate(entry.getEndDate());
        info.setHostName(entry.getHostName());
        // Only the single-entry show passes true. List entries carry a null log.
        info.setLog(withLog ? entry.getLog() : null);
        return info;
    }
}

/*
 * Lists the profiles of every repository mapped in the caller's credentials. The first call loads
 * them all into memory, and the iterator is kept across calls, each of which returns the next page
 * and whether more remain. isKeptBetweenCalls returning true is what keeps the instance, and with
 * it the iterator, between calls.
 */
package com.soltevo.dlm.process.operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.soltevo.common.logging.MessageBundle;
import com.soltevo.dlm.api.soap.ProfileInfo;
import com.soltevo.dlm.api.soap.ProfileListResult;
import com.soltevo.dlm.api.soap.common.DatabaseConnectionInfo;
import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.api.soap.common.SnapManagerSession;
import com.soltevo.dlm.process.common.ListOperation;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.profile.Profile;
import com.soltevo.dlm.repository.profile.TargetDatabaseCredential;
import com.soltevo.dlm.server.Operable;
import com.soltevo.dlm.utilities.MsgKey;

/**
 * Lists the profiles of all of the caller's repositories, page by page; the server keeps it
 * between the calls of a listing.
 */
public class ProfileListOperation extends ListOperation<ProfileListResult> implements Operable<ProfileListResult> {

    /**
     * Null until the first call; after that it holds the place in the listing.
     */
    private Iterator<ProfileInfo> profiles;

    public ProfileListOperation(SnapManagerSession snapManagerSession, int maxElementsToReturn) {
        super(snapManagerSession, maxElementsToReturn, null);
    }

    @Override
    protected ProfileListResult doExecute() {
        if (profiles == null) {
            // Loaded once, so later pages come from this snapshot and do not reflect changes made
            // to the repositories after it.
            profiles = loadProfiles().iterator();
        }
        List<ProfileInfo> page = nextPage(profiles);
        ProfileListResult result = new ProfileListResult();
        result.setOperationId(getOperationId());
        // Read after the page is taken, so it is false once the last page has been returned.
        result.setMoreResults(profiles.hasNext());
        result.setProfiles(page);
        return result;
    }

    private List<ProfileInfo> loadProfiles() {
        List<ProfileInfo> infos = new ArrayList<ProfileInfo>();
        // With no session, credentials or mappings, the listing is empty.
        List<RepositoryMapping> mappings = getSnapManagerSession() == null || getSnapManagerSession().getUserCredentials() == null ? null
                : getSnapManagerSession().getUserCredentials().getRepositoryMappings();
        for (RepositoryMapping mapping : mappings == null ? new ArrayList<RepositoryMapping>() : mappings) {
            // Each repository is opened on its own and closed in finally, even when its query
            // throws.
            Repository repository = new Repository(new RepositoryDescriptor(mapping.getRepositoryConnectionInfo()));
            try {
                // Names are sorted within each repository only; the repositories follow the order
                // of the mappings.
                for (Profile profile : repository.getSession().createQuery("from Profile p order by p.name", Profile.class).list()) {
                    ProfileInfo info = new ProfileInfo();
                    info.setProfileName(profile.getName());
                    info.setComment(profile.getComments());
                    // A profile with no current version is listed without target database info.
                    TargetDatabaseCredential target = profile.getCurrentVersion() == null ? null : profile.lookupTargetDatabaseCredential();
                    if (target != null) {
                        // Only the name, host and SID are given; the port and the login are left
                        // null.
                        info.setTargetDbInfo(new DatabaseConnectionInfo(target.getDatabaseName(), target.getHostName(), null, null, target.getSid()));
                    }
                    infos.add(info);
                }
            } finally {
                repository.close();
            }
        }
        return infos;
    }

    @Override
    public boolean isKeptBetweenCalls() {
        return true;
    }

    @Override
    public String getName() {
        return MessageBundle.localizeMessage(MsgKey.PROCESS_OPERATION_PROFILE_LIST_OPERATION_NAME);
    }
}

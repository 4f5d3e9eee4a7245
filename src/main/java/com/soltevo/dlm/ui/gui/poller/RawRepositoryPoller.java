package com.soltevo.dlm.ui.gui.poller;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.soltevo.dlm.api.soap.common.RepositoryMapping;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.ui.gui.ReadOnlyRepositoryCacheManager;
import com.soltevo.dlm.ui.gui.common.GUICredentialManager;

/**
 * Watches the user's repositories for changes. A profile is dirty, so that what the server keeps
 * of it must be read again, until isDirty has told so once; a poll that finds a repository's
 * records changed makes every profile dirty again.
 */
public class RawRepositoryPoller {

    private final Set<String> told = ConcurrentHashMap.newKeySet();
    private final Map<String, String> lastSeen = new HashMap<String, String>();

    public boolean isDirty(String profileName) {
        return told.add(profileName);
    }

    /**
     * @return whether a repository's profiles or operations changed since the last poll
     */
    public synchronized boolean poll() {
        boolean changed = false;
        for (RepositoryMapping mapping : GUICredentialManager.getInstance().getUserCredentials().getRepositoryMappings()) {
            RepositoryDescriptor descriptor = new RepositoryDescriptor(mapping.getRepositoryConnectionInfo());
            org.hibernate.Session session = ReadOnlyRepositoryCacheManager.getInstance().openRepository(descriptor).getSession();
            String seen = Arrays.toString(session.createQuery("select count(c), max(c.startDate), max(c.endDate) from OperationCycle c",
                    Object[].class).uniqueResult()) + session.createQuery("select count(p) from Profile p", Long.class).uniqueResult();
            if (!seen.equals(lastSeen.put(descriptor.getJdbcUrl(), seen))) {
                changed = true;
            }
        }
        if (changed) {
            told.clear();
        }
        return changed;
    }
}

/*
 * Keeps one Repository per JDBC URL and user name in a process-wide singleton, and hands it to
 * GUIRepositoryManager wrappers.
 */
package com.soltevo.dlm.ui.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.ui.gui.common.GUIRepositoryManager;

/**
 * The repositories the GUI reads, each kept open once opened.
 */
public final class ReadOnlyRepositoryCacheManager {

    private static final ReadOnlyRepositoryCacheManager INSTANCE = new ReadOnlyRepositoryCacheManager();

    /**
     * Keyed by JDBC URL and user name joined by a space.
     */
    private final Map<String, Repository> repositories = new ConcurrentHashMap<String, Repository>();

    private ReadOnlyRepositoryCacheManager() {}

    public static ReadOnlyRepositoryCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the repository, open
     */
    public synchronized Repository openRepository(RepositoryDescriptor descriptor) {
        String key = descriptor.getJdbcUrl() + " " + descriptor.getUsername();
        Repository repository = repositories.get(key);
        // A missing or closed repository is replaced by a new one.
        if (repository == null || repository.isClosed()) {
            repository = new Repository(descriptor);
            repositories.put(key, repository);
        }
        return repository;
    }

    /**
     * Each call builds a new manager, but all of them share the cached repository.
     */
    public GUIRepositoryManager getRepositoryManager(RepositoryDescriptor descriptor) {
        return new GUIRepositoryManager(openRepository(descriptor));
    }
}

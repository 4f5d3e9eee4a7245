/*
 * Holds a processing factory and a host factory built on the same repository, so the records
 * either one creates go into that repository.
 */
package com.soltevo.dlm.repository.common;

import com.soltevo.dlm.repository.host.HostFactory;
import com.soltevo.dlm.repository.processing.ProcessingFactory;

/**
 * Creates records in a repository.
 */
public class RepositoryFactory {

    public final ProcessingFactory processingFactory;
    public final HostFactory hostFactory;

    public RepositoryFactory(Repository repository) {
        this.processingFactory = new ProcessingFactory(repository);
        this.hostFactory = new HostFactory(repository);
    }
}

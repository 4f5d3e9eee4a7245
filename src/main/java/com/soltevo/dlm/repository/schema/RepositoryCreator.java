package com.soltevo.dlm.repository.schema;

import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.schema.upgrade_2_2_to_3_0.CreateSMOTables;

/**
 * Creates a new repository: the tables of the current schema, in a database on a running
 * repository database server.
 */
public final class RepositoryCreator {

    private RepositoryCreator() {}

    /**
     * @return the new repository, open
     */
    public static Repository create(RepositoryDescriptor descriptor) {
        Repository repository = Repository.open(descriptor);
        new CreateSMOTables(CreateSMOTables.TableScript.CREATE_3_2_0).run(repository, null);
        return repository;
    }

    /**
     * Arguments: host, port, database name, user, password of the repository.
     */
    public static void main(String[] args) {
        create(new RepositoryDescriptor(args[0], Integer.valueOf(args[1]), args[2], args[3], args[4])).close();
        System.out.println("Created the repository " + args[2] + " on " + args[0] + ":" + args[1]);
    }
}

/*
 * Creates the records of a backup's connect mappings and snapshots, and of a cycle's connection.
 * Each record is built through its package-private constructor, which sets the owning link. The
 * owner's inverse field is then set so the in-memory owner sees it at once, and the record is
 * saved.
 */
package com.soltevo.dlm.repository.host;

import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.processing.BackupOperationCycle;
import com.soltevo.dlm.repository.processing.OperationCycle;

/**
 * Creates the records of storage connected to hosts; each is stored and attached to its owner.
 */
public class HostFactory {

    private final Repository repository;

    public HostFactory(Repository repository) {
        this.repository = repository;
    }

    public ConnectMappingsContainer newConnectMappingsContainerInstance(BackupOperationCycle backup, String connectMappingsXml) {
        ConnectMappingsContainer container = new ConnectMappingsContainer(backup, connectMappingsXml);
        // The foreign key lives on the new record, so this setter only updates the backup in
        // memory.
        backup.setConnectMappingsUsed(container);
        repository.save(container);
        return container;
    }

    public SnapPointGroup newSnapPointGroupInstance(BackupOperationCycle backup, String opaque) {
        SnapPointGroup group = new SnapPointGroup(backup, opaque);
        backup.setSnapPointGroup(group);
        repository.save(group);
        return group;
    }

    public Connection newConnectionInstance(OperationCycle cycle, String opaque) {
        Connection connection = new Connection(cycle, opaque);
        // The Lombok setter does not call changed, so nothing is written for the cycle itself
        // here.
        cycle.setConnection(connection);
        repository.save(connection);
        return connection;
    }
}

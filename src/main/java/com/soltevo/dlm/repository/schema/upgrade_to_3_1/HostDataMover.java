package com.soltevo.dlm.repository.schema.upgrade_to_3_1;

import java.util.Set;

import com.soltevo.dlm.repository.common.RepositoryException;
import com.soltevo.dlm.repository.processing.SmoRepositoryVersionMapper;
import com.soltevo.dlm.repository.schema.RepositoryUpgrader;
import com.soltevo.dlm.repository.schema.upgrade_2_2_to_3_0.CreateSMOTables;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersion;

/**
 * Moves the data of named hosts from the repository's schema version to 3.2. The tables the
 * repository had are kept as a copy (C_), from which each run takes the hosts' rows into an empty
 * temporary 3.2 set (T_) and then, in one transaction, into the live 3.2 tables, which a repository
 * still at an older version gets first; only then are the rows removed from the copy. The hosts not
 * named stay in the copy for a later run.
 */
public class HostDataMover extends RepositoryHostDataUpdater {

    private static final int CURRENT = SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_2);

    private final Set<String> hosts;

    public HostDataMover(Set<String> hosts) {
        this.hosts = hosts;
    }

    @Override
    protected void update(Integer originalVersion) {
        updateHosts(originalVersion, hosts);
    }

    /**
     * The hosts' rows go to the temporary set first.
     */
    @Override
    public String getDestinationPrefix(Integer originalVersion) {
        return "T_";
    }

    @Override
    protected void updateHosts(Integer originalVersion, Set<String> hostsFromDb) {
        if (originalVersion == null || getSchemaRule(originalVersion) == null) {
            throw new RepositoryException(logger.error(MsgKey.REPOSITORY_SCHEMA_NO_RULE, originalVersion));
        }
        if (originalVersion == CURRENT) {
            logger.info(MsgKey.REPOSITORY_SCHEMA_HOSTS_CURRENT, hostsFromDb);
            return;
        }
        setOriginVersion(originalVersion);
        setDestinationVersion(CURRENT);
        createCopyRepositoryProperty(originalVersion);
        createCopyTablesWithPrefix(getTables(originalVersion), "C_", true);
        new CreateSMOTables(CreateSMOTables.TableScript.CREATE_TEMP_3_2_0).run(repository, originalVersion);
        fetchData(originalVersion, hostsFromDb);
        if (!Integer.valueOf(CURRENT).equals(RepositoryUpgrader.version(jdbcTemplate, ""))) {
            new CreateSMOTables(CreateSMOTables.TableScript.CREATE_3_2_0).run(repository, originalVersion);
        }
        copyAllFromTempToOrigin(CURRENT);
        deleteHostData(originalVersion, hostsFromDb);
        logger.info(MsgKey.REPOSITORY_SCHEMA_HOSTS_MOVED, hostsFromDb, originalVersion);
    }
}

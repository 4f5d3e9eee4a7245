package com.soltevo.dlm.repository.schema;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.schema.upgrade_to_3_1.HostDataMover;

/**
 * Moves the data of named hosts of a repository to schema 3.2 (HostDataMover), from the version
 * its hosts' data are at: that of the copy of its older tables while there is one, else its own.
 */
public final class RepositoryUpgrader {

    private RepositoryUpgrader() {}

    public static void upgradeHosts(RepositoryDescriptor descriptor, Set<String> hosts) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(new DriverManagerDataSource(descriptor.getJdbcUrl(), descriptor.getUsername(),
                descriptor.getPassword()));
        Integer version = version(jdbcTemplate, "C_");
        new HostDataMover(hosts).run(new Repository(descriptor), version != null ? version : version(jdbcTemplate, ""));
    }

    /**
     * @return the schema version the property table of that prefix records, or null without one
     */
    public static Integer version(JdbcTemplate jdbcTemplate, String prefix) {
        try {
            List<String> versions = jdbcTemplate.queryForList("SELECT PROPVALUE FROM " + prefix + "REPOSITORYPROPERTY WHERE NAME = ?",
                    String.class, "VERSION");
            return versions.isEmpty() ? null : Integer.valueOf(versions.get(0));
        } catch (org.springframework.jdbc.BadSqlGrammarException e) {
            return null;
        }
    }

    /**
     * Arguments: host, port, database name, user, password of the repository, then the host names.
     */
    public static void main(String[] args) {
        Set<String> hosts = new LinkedHashSet<String>(Arrays.asList(args).subList(5, args.length));
        upgradeHosts(new RepositoryDescriptor(args[0], Integer.valueOf(args[1]), args[2], args[3], args[4]), hosts);
        System.out.println("The data of hosts " + hosts + " of the repository " + args[2] + " are at schema 3.2");
    }
}

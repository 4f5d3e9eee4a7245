/*
 * Copies or deletes the rows of named hosts between prefixed table sets, such as C_ to T_, by
 * first working out every key those hosts own. Call init before anything else, because it builds
 * the JDBC template every query uses. The version methods differ only in which schema table list
 * they pass. Each fetch or delete first resolves host names to keys through keys(): hosts give
 * profiles, profiles give versions, versions give credentials, settings and operation cycles, and
 * cycles give databases. It then runs one statement per host table, limited by the key column that
 * table is tied to.
 */
package com.soltevo.dlm.repository.schema.upgrade_to_3_1;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.schema.SchemaTables;
import com.soltevo.snapfile.serialization.ConnectMappingsSerializer;

/**
 * Copies and deletes the host data of a repository schema version between its prefixed table
 * sets: the rows of the profiles whose target database is on one of the hosts, and of everything
 * that hangs off them (versions, credentials, policies, settings, history, operation cycles with
 * their databases, files, connections and snapshots). Repository-wide rows are no host's.
 */
public class HostDataUtils {

    private static final NALogger logger = NALogger.getLogger(HostDataUtils.class);

    /**
     * Per table of host data, the column that ties a row to its host and the kind of key it holds:
     * profile, profile version, credential (or setting) of a version, operation cycle, database.
     */
    private static final String[][] HOST_TABLES = {{"PROFILE", "ID", "P"}, {"PROFILEVERSION", "FORPROFILE_ID", "P"},
        {"TARGETDATABASECREDENTIAL", "ID", "TARGETDATABASECREDENTIAL_ID"}, {"HOSTCREDENTIAL", "ID", "ORACLEHOSTCREDENTIAL_ID"},
        {"RMANDATABASECREDENTIAL", "ID", "RMANCREDENTIAL_ID"}, {"RETENTIONPOLICY", "FORPROFILEVERSION_ID", "V"},
        {"ARCHIVELOGSETTINGS", "ID", "ARCHIVELOGSETTINGS_ID"}, {"DATASET", "ID", "DATASET_ID"},
        {"PROFILENOTIFICATION", "ID", "PROFILENOTIFICATION_ID"}, {"PROFILEHISTORY", "FORPROFILE_ID", "P"},
        {"OPERATIONCYCLE", "INPUTPROFILEVERSION_ID", "V"}, {"CONSOLIDATEDBACKUP", "ARCHIVELOGBACKUPCONSOLIDATEOPERATIONCYCLE_ID", "C"},
        {"DATABASEINSTANCECONTAINER", "FORCYCLE_ID", "C"}, {"FILECONTAINER", "CONTAINER_ID", "D"}, {"OPERATIONHISTORY", "FORPROFILE_ID", "P"},
        {"CONNECTMAPPINGSCONTAINER", "FORBACKUP_ID", "C"}, {"CONNECTION", "FORCYCLE_ID", "C"}, {"SNAPPOINTGROUP", "FORBACKUP_ID", "C"}};

    /**
     * PROFILEVERSION columns that point at credential and setting rows. ARCHIVELOGDATASET_ID has
     * no table entry of its own; keys() adds its ids to DATASET_ID because both kinds of dataset
     * are rows of DATASET.
     */
    private static final String[] VERSION_KEYS = {"TARGETDATABASECREDENTIAL_ID", "ORACLEHOSTCREDENTIAL_ID", "RMANCREDENTIAL_ID",
        "ARCHIVELOGSETTINGS_ID", "DATASET_ID", "ARCHIVELOGDATASET_ID", "PROFILENOTIFICATION_ID"};

    /**
     * Stays null until init runs, so fetch or delete called before init fails on the first query.
     */
    private JdbcTemplate jdbcTemplate;
    private boolean forced;
    /**
     * This and destinationVersion are read only by the log line in fetch.
     */
    private Integer originVersion;
    private Integer destinationVersion;

    public void init(Repository repository, ConnectMappingsSerializer connectMappingsSerializer) {
        RepositoryDescriptor descriptor = repository.getRepositoryDescriptor();
        jdbcTemplate = new JdbcTemplate(new DriverManagerDataSource(descriptor.getJdbcUrl(), descriptor.getUsername(),
                descriptor.getPassword()));
    }

    /**
     * @param forced whether rows the destination holds already under the same keys are replaced
     */
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setOriginVersion(Integer originVersion) {
        this.originVersion = originVersion;
    }

    public void setDestinationVersion(Integer destinationVersion) {
        this.destinationVersion = destinationVersion;
    }

    /**
     * Each version method passes its schema's table list, and hostTables drops the tables that
     * version lacks. For example, with the 3.0 list, PROFILENOTIFICATION and OPERATIONHISTORY are
     * skipped.
     */
    public void fetchHostData22(Set<String> hosts, String originPrefix, String destinationPrefix, boolean allHosts) {
        fetch(SchemaTables.TABLE_LIST_2_2, hosts, originPrefix, destinationPrefix, allHosts);
    }

    public void fetchHostData30(Set<String> hosts, String originPrefix, String destinationPrefix, boolean allHosts) {
        fetch(SchemaTables.TABLE_LIST_30, hosts, originPrefix, destinationPrefix, allHosts);
    }

    public void fetchHostData31(Set<String> hosts, String originPrefix, String destinationPrefix, boolean allHosts) {
        fetch(SchemaTables.TABLE_LIST_31, hosts, originPrefix, destinationPrefix, allHosts);
    }

    public void fetchHostData32(Set<String> hosts, String originPrefix, String destinationPrefix, boolean allHosts) {
        fetch(SchemaTables.TABLE_LIST_32, hosts, originPrefix, destinationPrefix, allHosts);
    }

    public void deleteHostData22(Set<String> hosts, String originPrefix, boolean allHosts) {
        delete(SchemaTables.TABLE_LIST_2_2, hosts, originPrefix, allHosts);
    }

    public void deleteHostData30(Set<String> hosts, String originPrefix, boolean allHosts) {
        delete(SchemaTables.TABLE_LIST_30, hosts, originPrefix, allHosts);
    }

    public void deleteHostData31(Set<String> hosts, String originPrefix, boolean allHosts) {
        delete(SchemaTables.TABLE_LIST_31, hosts, originPrefix, allHosts);
    }

    public void deleteHostData32(Set<String> hosts, String originPrefix, boolean allHosts) {
        delete(SchemaTables.TABLE_LIST_32, hosts, originPrefix, allHosts);
    }

    /**
     * Copies the host data from the origin set into the destination set, by the origin's columns.
     */
    private void fetch(String[] tables, Set<String> hosts, String originPrefix, String destinationPrefix, boolean allHosts) {
        logger.internal("Copying the data of hosts " + hosts + " of version " + originVersion + " from " + originPrefix + " tables to "
                + destinationPrefix + " tables of version " + destinationVersion);
        // Keys are read from the origin set before any row is written. With allHosts, no keys are
        // looked up and every row of each table is copied.
        Map<String, List<Object>> keys = allHosts ? null : keys(hosts, originPrefix);
        for (String[] table : hostTables(tables)) {
            // keys() fills every kind that HOST_TABLES uses, so this is never null. An empty list
            // means the hosts have no rows here, and the table is skipped so no empty "IN ()" is
            // built.
            List<Object> values = allHosts ? Collections.emptyList() : keys.get(table[2]);
            if (allHosts || !values.isEmpty()) {
                String where = allHosts ? "" : " WHERE " + table[1] + " IN (" + marks(values.size()) + ")";
                // The column list comes from the origin table, so a destination with extra
                // columns, such as a 3.2 T_ table filled from a 3.1 C_ table, leaves those columns
                // to the database's defaults.
                String columns = String.join(", ", columns(originPrefix + table[0]));
                // When forced, destination rows with the same keys are removed first, using the
                // same WHERE and values, so the insert does not collide with them.
                if (forced) {
                    jdbcTemplate.update("DELETE FROM " + destinationPrefix + table[0] + where, values.toArray());
                }
                // For example, if the hosts own profiles 5 and 7, PROFILEVERSION is filled by "...
                // FROM C_PROFILEVERSION WHERE FORPROFILE_ID IN (?, ?)" with 5 and 7 bound.
                jdbcTemplate.update("INSERT INTO " + destinationPrefix + table[0] + " (" + columns + ") SELECT " + columns + " FROM "
                        + originPrefix + table[0] + where, values.toArray());
            }
        }
    }

    private void delete(String[] tables, Set<String> hosts, String originPrefix, boolean allHosts) {
        // All keys are collected before the first DELETE. Removing PROFILEVERSION or
        // OPERATIONCYCLE rows therefore cannot hide the keys of the tables deleted after them.
        Map<String, List<Object>> keys = allHosts ? null : keys(hosts, originPrefix);
        for (String[] table : hostTables(tables)) {
            List<Object> values = allHosts ? Collections.emptyList() : keys.get(table[2]);
            if (allHosts || !values.isEmpty()) {
                jdbcTemplate.update("DELETE FROM " + originPrefix + table[0] + (allHosts ? "" : " WHERE " + table[1] + " IN (" + marks(values
                        .size()) + ")"), values.toArray());
            }
        }
    }

    /**
     * The result follows HOST_TABLES order, not the given list's order. REPOSITORYPROPERTY,
     * NOTIFICATIONSETTINGS and the summary notification tables have no entry, so they are never
     * copied or deleted here.
     */
    private static List<String[]> hostTables(String[] tables) {
        List<String[]> hostTables = new ArrayList<String[]>();
        for (String[] table : HOST_TABLES) {
            if (Arrays.asList(tables).contains(table[0])) {
                hostTables.add(table);
            }
        }
        return hostTables;
    }

    /**
     * @return the keys of the hosts' data, by kind: P (profiles), V (versions), the credential and
     *         setting columns of the versions, C (operation cycles), D (databases of the cycles)
     */
    private Map<String, List<Object>> keys(Set<String> hosts, String prefix) {
        Map<String, List<Object>> keys = new HashMap<String, List<Object>>();
        // A profile belongs to the hosts if any of its versions has a target credential whose
        // HOSTNAME is one of them. DISTINCT lists a profile with several such versions only once.
        keys.put("P", ids("SELECT DISTINCT v.FORPROFILE_ID FROM " + prefix + "PROFILEVERSION v JOIN " + prefix + "TARGETDATABASECREDENTIAL t"
                + " ON v.TARGETDATABASECREDENTIAL_ID = t.ID WHERE t.HOSTNAME IN", new ArrayList<Object>(hosts)));
        // All versions of those profiles are taken, including versions whose target credential
        // names another host, so a profile moves whole.
        keys.put("V", ids("SELECT ID FROM " + prefix + "PROFILEVERSION WHERE FORPROFILE_ID IN", keys.get("P")));
        for (String column : VERSION_KEYS) {
            // IS NOT NULL keeps versions that lack a credential or setting from putting nulls into
            // the IN lists.
            keys.put(column, ids("SELECT " + column + " FROM " + prefix + "PROFILEVERSION WHERE " + column + " IS NOT NULL AND ID IN",
                    keys.get("V")));
        }
        // This can repeat an id already in DATASET_ID. That is harmless, because the list is used
        // only inside IN.
        keys.get("DATASET_ID").addAll(keys.get("ARCHIVELOGDATASET_ID"));
        keys.put("C", ids("SELECT ID FROM " + prefix + "OPERATIONCYCLE WHERE INPUTPROFILEVERSION_ID IN", keys.get("V")));
        keys.put("D", ids("SELECT ID FROM " + prefix + "DATABASEINSTANCECONTAINER WHERE FORCYCLE_ID IN", keys.get("C")));
        return keys;
    }

    /**
     * @return the first column of the query's rows, the query ending in IN and completed with the
     *         values; none for no values
     */
    private List<Object> ids(String query, List<Object> values) {
        // An empty input returns a fresh mutable list without a query. keys() relies on this when
        // it calls addAll on the DATASET_ID list.
        return values.isEmpty() ? new ArrayList<Object>() : new ArrayList<Object>(jdbcTemplate.queryForList(query + " (" + marks(values
                .size()) + ")", Object.class, values.toArray()));
    }

    private List<String> columns(String table) {
        return jdbcTemplate.execute((ConnectionCallback<List<String>>) connection -> {
            List<String> columns = new ArrayList<String>();
            // Closing the metadata result set here matters, because JdbcTemplate.execute releases
            // only the connection.
            try (ResultSet rows = connection.getMetaData().getColumns(null, null, table, null)) {
                while (rows.next()) {
                    columns.add(rows.getString("COLUMN_NAME"));
                }
            }
            return columns;
        });
    }

    private static String marks(int count) {
        // For example, marks(3) gives "?, ?, ?". Callers skip empty key lists, so it is not called
        // with zero.
        return String.join(", ", Collections.nCopies(count, "?"));
    }
}

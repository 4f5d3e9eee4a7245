/*
 * Base for upgrade steps that move host data between SMO repository schema versions. Each
 * repository version maps to a TableSchemaRule and to a table list. The copy, delete and fetch
 * helpers pick the per-version HostDataUtils routine from the rule. Table sets are told apart by
 * prefix: none for the live tables, "T_" for temporary copies and "C_" for further copies. init,
 * setForced and the version setters forward to dataUtils so both objects hold the same state;
 * subclasses supply updateHosts.
 */
package com.soltevo.dlm.repository.schema.upgrade_to_3_1;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.common.RepositoryException;
import com.soltevo.dlm.repository.processing.SmoRepositoryVersionMapper;
import com.soltevo.dlm.repository.schema.CustomUpdater;
import com.soltevo.dlm.repository.schema.RawRepository;
import com.soltevo.dlm.repository.schema.SchemaTables;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.dlm.utilities.SmoVersion;
import com.soltevo.snapfile.serialization.ConnectMappingsSerializer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class RepositoryHostDataUpdater extends CustomUpdater {

    protected static final NALogger logger = NALogger.getLogger(RepositoryHostDataUpdater.class);

    /**
     * Does the per-version host fetch and delete work. It gets the repository, serializer, forced
     * flag and versions only through init and the setters below, so any new shared setting must be
     * forwarded the same way.
     */
    protected HostDataUtils dataUtils = new HostDataUtils();
    
    public static final String EMPTY_STRING = ""; 

    private Integer originVersion;
    private Integer destinationVersion;
    
    public enum TableSchemaRule {
        FROM_SMO, // 2.2 and prior
        FROM_SMO_30, // 3.0 to 3.0.3
        FROM_SMO_31, // 3.1
        FROM_SMO_32 // 3.2
    }

    

    
    /**
     * Keys are repository version numbers from SmoRepositoryVersionMapper, and several versions
     * share a rule. For example, V3_0 through V3_0_3 all map to FROM_SMO_30, while V2_1_1 and V2_2
     * map to FROM_SMO. An unlisted version has no rule.
     */
    public static final SortedMap<Integer, TableSchemaRule> SCHEMA_RULE_MAP = new TreeMap<Integer, TableSchemaRule>(){
        {
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V2_1_1)), TableSchemaRule.FROM_SMO);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V2_2)), TableSchemaRule.FROM_SMO);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_0)), TableSchemaRule.FROM_SMO_30);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_0_1)), TableSchemaRule.FROM_SMO_30);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_0_2)), TableSchemaRule.FROM_SMO_30);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_0_3)), TableSchemaRule.FROM_SMO_30);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_1)), TableSchemaRule.FROM_SMO_31);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_2)), TableSchemaRule.FROM_SMO_32);
        }
    };

    
    /**
     * Uses the same keys as SCHEMA_RULE_MAP. The two maps need matching entries, since fetch and
     * host delete go by the rule while the copy and delete-all helpers go by this list.
     */
    public static final SortedMap<Integer, String[]> TABLELIST = new TreeMap<Integer, String[]>(){
        {
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V2_1_1)), SchemaTables.TABLE_LIST_2_2);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V2_2)), SchemaTables.TABLE_LIST_2_2);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_0)), SchemaTables.TABLE_LIST_30);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_0_1)), SchemaTables.TABLE_LIST_30);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_0_2)), SchemaTables.TABLE_LIST_30);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_0_3)), SchemaTables.TABLE_LIST_30);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_1)), SchemaTables.TABLE_LIST_31);
            put(new Integer(SmoRepositoryVersionMapper.toRepositoryVersion(SmoVersion.V3_2)), SchemaTables.TABLE_LIST_32);
        }
    };
        
    /**
     * Gives the superclass and dataUtils the same repository and serializer.
     */
    protected void init(Repository repository, ConnectMappingsSerializer connectMappingsSerializer) {
        super.init(repository, connectMappingsSerializer);
        dataUtils.init(repository, connectMappingsSerializer);
    }

    @Override
    public void setForced(boolean isForced) {
        super.setForced(isForced);
        dataUtils.setForced(isForced);
    }

    public TableSchemaRule getSchemaRule(Integer version) {
        return SCHEMA_RULE_MAP.get(version);
    }
    
    
    /**
     * @return the originVersion
     */
    public Integer getOriginVersion() {
        return originVersion;
    }

    /**
     * @param originVersion the originVersion to set
     */
    public void setOriginVersion(Integer originVersion) {
        this.originVersion = originVersion;
        dataUtils.setOriginVersion(originVersion);
    }

    /**
     * @return the destinationVersion
     */
    public Integer getDestinationVersion() {
        return destinationVersion;
    }

    /**
     * @param destinationVersion the destinationVersion to set
     */
    public void setDestinationVersion(Integer destinationVersion) {
        this.destinationVersion = destinationVersion;
        dataUtils.setDestinationVersion(destinationVersion);
    }

    /**
     * Reads the prefix for the original version from RawRepository.TABLE_PREFIX. fetchData and
     * deleteHostData pass it to dataUtils.
     */
    public String getOriginPrefix(Integer originalVersion) {
        return RawRepository.TABLE_PREFIX.get(originalVersion);
    }

    /**
     * Returns null in this class, and fetchData hands that straight to dataUtils as the
     * destination prefix; subclasses can override it.
     */
    public String getDestinationPrefix(Integer originalVersion) {
        return null;
    }

    @Override
    protected void update(Integer originalVersion) {
        
    }

    protected abstract void updateHosts(Integer originalVersion, Set<String> hostsFromDb);

    /**
     * The int is boxed to Integer for the lookup. An unlisted version yields null, and the for
     * loops in copyFromTo and deleteAllDataFromOrigin then throw NullPointerException, which their
     * catch blocks handle.
     */
    protected String[] getTables(int originVersion) {
        return TABLELIST.get(originVersion);
    }

    /**
     * Copies the rows of every table of the version from its "T_" table to its "C_" table. The
     * helpers below differ only in the prefix pair, with EMPTY_STRING meaning the live table.
     */
    protected void copyFromTempToHistory(int originVersion) {
        copyFromTo(originVersion, "T_", "C_");
    }
    

    protected void copyAllFromTempToOrigin(int originVersion) {
        copyFromTo(originVersion, "T_", EMPTY_STRING);
    }
    
    protected void copyAllFromOriginToTemp(int originVersion) {
        copyFromTo(originVersion, EMPTY_STRING, "T_");
    }
    
    protected void copyAllFromOriginToHistory(int originVersion) {
        copyFromTo(originVersion, EMPTY_STRING, "C_");
    }

    /**
     * Calls doFetch once per table of the version with auto-commit off, so the connection does not
     * commit after each statement. Any failure goes to doRollbackAndThrowException with
     * REPOSITORY_SCHEMA_UNEXPECTED_ERROR.
     */
    private void copyFromTo(int originVersion, String fromPrefix, String toPrefix) {
        // A Boolean rather than a boolean, so it stays null if reading the mode fails before the
        // finally block runs.
        Boolean previousAutoCommit = null;
        try {
            // disable autocommit
            previousAutoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);

            String[] tables = getTables(originVersion);

            for (String tableName : tables) {
                logger.internal("Copying from " + fromPrefix + tableName + " to " + toPrefix + tableName);

                doFetch(tableName, fromPrefix, toPrefix);
            }

        } catch (Exception e) {

            doRollbackAndThrowException(e, MsgKey.REPOSITORY_SCHEMA_UNEXPECTED_ERROR);

        } finally {
            // Runs on success and failure alike, putting back the auto-commit mode read before the
            // change.
            setAutoCommit(previousAutoCommit);
        }
    }

    /**
     * Create new tables with 'T_' prefix
     */
    protected void createTempTables(int originVersion, boolean withData) {
        // first drop tables
        dropTablesWithprefix(getTables(originVersion), "T_");
        // then create temp tables
        createCopyTablesWithPrefix(getTables(originVersion), "T_", withData);
    }


    /**
     * Create a copy of the repositoryproperty table with "C_" prefix
     * @param originalVersion
     */
    protected void createCopyRepositoryProperty(int originalVersion) {
        // The property table name depends on the version; it is copied with its rows under the
        // "C_" prefix.
        createCopyTablesWithPrefix(new String[] { RawRepository.REPOSITORYPROPERTY_TABLE_NAME.get(originalVersion) },
                "C_", true);
    }

    /**
     * Create a copy of all tables with a prefix and optionally add it's current data
     * @param originalTables
     * @param prefix
     * @param withData
     *            whether to copy current data or not
     */
    protected void createCopyTablesWithPrefix(String[] originalTables, String prefix, boolean withData) {
        PreparedStatement preparedStatement = null;
        try {
            if (null != originalTables) {
                for (String tableName : originalTables) {
                    // A table that already exists under the target name is left as is, rows
                    // included. A caller needing a fresh copy must drop it first, as
                    // createTempTables does.
                    if (!checkIfTableExists(prefix + tableName)) {
                        // The WHERE clause decides whether rows come along: withData true gives
                        // WHERE 1 = 1 and copies every row, while false gives WHERE 1 = 0 and
                        // copies only the columns. For example, table X with prefix T_ and false
                        // gives CREATE TABLE T_X AS SELECT * FROM X WHERE 1 = 0.
                        String query = "CREATE TABLE " + prefix + tableName + " AS SELECT * FROM " + tableName
                                + " WHERE 1 = " + (withData ? "1" : "0");
                        logger.internalTrace(query);
                        preparedStatement = connection.prepareStatement(query);
                        preparedStatement.executeUpdate();
                        preparedStatement.close();
                    } else {
                        logger.internal("Table already exists : " + prefix + tableName);
                    }
                }
            }
        } catch (SQLException e) {
            // RepositoryException is thrown without a throws clause, so callers get an unchecked
            // exception.
            throw new RepositoryException(e);
        } finally {
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    logger.internal("Error closing preparedStatement");
                }
            }
        }
    }

    /**
     * Removes all rows, keeping the tables, with one DELETE per table of the version while
     * auto-commit is off. Errors go to doRollbackAndThrowException with the deleting-data message
     * key, and the old mode is restored in finally.
     */
    protected void deleteAllDataFromOrigin(int originVersion) {
        Boolean previousAutoCommit = null;
        logger.debug(MsgKey.REPOSITORY_SCHEMA_DELETING_DATA_FROM_ORIGINAL_TABLES);
        try {
            // disable autocommit
            previousAutoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
    
            String[] tables = getTables(originVersion);
    
            for (String tableName : tables) {
                logger.internal("Deleting from " + tableName);
    
                // The empty Object array means no bind parameters. The table name is concatenated
                // because JDBC parameters cannot stand for table names.
                jdbcTemplate.update("DELETE FROM " + tableName, new Object[0]);
    
            }
        } catch (Exception e) {

            doRollbackAndThrowException(e, MsgKey.REPOSITORY_SCHEMA_ERROR_DELETING_DATA_FROM_ORIGINAL_TABLES);

        } finally {
            setAutoCommit(previousAutoCommit);
        }
    }

    /**
     * Extract all data and insert it into the new tables
     * @param originalVersion
     * @param hostsFromDb
     */
    protected void fetchData(Integer originalVersion, Set<String> hostsFromDb) {
        // Picks the fetch routine by the rule of the original version. For example, a V3_0_2
        // repository gives FROM_SMO_30 and calls fetchHostData30 with both prefixes, always
        // passing false as the last argument here.
        String originPrefix = getOriginPrefix(originalVersion);
        String destPrefix = getDestinationPrefix(originalVersion);

        TableSchemaRule schemaRule = getSchemaRule(originalVersion);
        // A version missing from SCHEMA_RULE_MAP makes schemaRule null, and a switch on a null
        // enum throws NullPointerException.
        switch (schemaRule) {
            case FROM_SMO:
                dataUtils.fetchHostData22(hostsFromDb, originPrefix, destPrefix, false);
                break;
            case FROM_SMO_30:
                dataUtils.fetchHostData30(hostsFromDb, originPrefix, destPrefix, false);
                break;
            case FROM_SMO_31:
                dataUtils.fetchHostData31(hostsFromDb, originPrefix, destPrefix, false);
                break;
            case FROM_SMO_32:
                dataUtils.fetchHostData32(hostsFromDb, originPrefix, destPrefix, false);
                break;
        }
    }

    /**
     * Delete the host data from all the original tables
     * @param originalVersion
     * @param hostsFromDb
     */

    protected void deleteHostData(Integer originalVersion, Set<String> hostsFromDb) {
        // Does the same rule lookup as fetchData but needs only the origin prefix. Splitting out
        // deleteHostDataUsingSchemaRule lets a caller delete by a rule other than the original
        // version's.
        String originPrefix = getOriginPrefix(originalVersion);
        TableSchemaRule schemaRule = getSchemaRule(originalVersion);

        deleteHostDataUsingSchemaRule(hostsFromDb, originPrefix, schemaRule);
    }
    
    /**
     * Maps each rule to the HostDataUtils delete routine of the same generation, always with false
     * last; a null rule throws NullPointerException at the switch.
     */
    protected void deleteHostDataUsingSchemaRule(Set<String> hostsFromDb, String originPrefix, TableSchemaRule schemaRule) {
        switch (schemaRule) {
            case FROM_SMO:
                dataUtils.deleteHostData22(hostsFromDb, originPrefix, false);
                break;
            case FROM_SMO_30:
                dataUtils.deleteHostData30(hostsFromDb, originPrefix, false);
                break;
            case FROM_SMO_31:
                dataUtils.deleteHostData31(hostsFromDb, originPrefix, false);
                break;
            case FROM_SMO_32:
                dataUtils.deleteHostData32(hostsFromDb, originPrefix, false);
                break;
        }
    }

}

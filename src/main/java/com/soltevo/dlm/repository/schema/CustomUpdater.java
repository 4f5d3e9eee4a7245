package com.soltevo.dlm.repository.schema;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import com.soltevo.common.logging.NALogger;
import com.soltevo.dlm.process.common.RepositoryDescriptor;
import com.soltevo.dlm.repository.common.Repository;
import com.soltevo.dlm.repository.common.RepositoryException;
import com.soltevo.dlm.utilities.MsgKey;
import com.soltevo.snapfile.serialization.ConnectMappingsSerializer;

/**
 * A step that creates or changes the tables of a repository, run over a JDBC connection of its
 * own.
 */
public abstract class CustomUpdater {

    private static final NALogger logger = NALogger.getLogger(CustomUpdater.class);

    protected Repository repository;
    protected ConnectMappingsSerializer connectMappingsSerializer;
    protected Connection connection;
    protected JdbcTemplate jdbcTemplate;
    private boolean forced;

    /**
     * Runs the step on a repository, whose tables were of the given schema version.
     */
    public void run(Repository repository, Integer originalVersion) {
        init(repository, new ConnectMappingsSerializer());
        try {
            update(originalVersion);
        } finally {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.internal("Error closing the repository connection", e);
            }
        }
    }

    protected void init(Repository repository, ConnectMappingsSerializer connectMappingsSerializer) {
        this.repository = repository;
        this.connectMappingsSerializer = connectMappingsSerializer;
        RepositoryDescriptor descriptor = repository.getRepositoryDescriptor();
        try {
            connection = DriverManager.getConnection(descriptor.getJdbcUrl(), descriptor.getUsername(), descriptor.getPassword());
        } catch (SQLException e) {
            throw new RepositoryException(e);
        }
        jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(connection, true));
    }

    protected abstract void update(Integer originalVersion);

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Drops each table, prefixed, that exists.
     */
    protected void dropTablesWithprefix(String[] tables, String prefix) {
        for (String table : tables) {
            jdbcTemplate.execute("DROP TABLE IF EXISTS " + prefix + table + " CASCADE");
        }
    }

    /**
     * Runs the statements of a script on the class path, separated by semicolons.
     */
    protected void executeSQLScript(String resource) {
        String script;
        try (InputStream in = CustomUpdater.class.getClassLoader().getResourceAsStream(resource)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new RepositoryException("Cannot read the script " + resource, e);
        }
        for (String statement : script.replaceAll("(?m)^--.*$", "").split(";")) {
            if (!statement.isBlank()) {
                logger.internalTrace(statement.trim());
                jdbcTemplate.execute(statement.trim());
            }
        }
    }

    /**
     * Copies every row of a table from one prefixed set into another.
     */
    protected void doFetch(String table, String fromPrefix, String toPrefix) {
        jdbcTemplate.update("INSERT INTO " + toPrefix + table + " SELECT * FROM " + fromPrefix + table);
    }

    /**
     * Rolls back the connection's open work and fails with the message of the key.
     */
    protected void doRollbackAndThrowException(Exception cause, MsgKey key) {
        try {
            connection.rollback();
        } catch (SQLException e) {
            logger.internal("Error rolling back", e);
        }
        throw new RepositoryException(logger.error(key, cause), cause);
    }

    /**
     * Puts back an auto-commit mode read earlier; null, when none could be read, leaves it.
     */
    protected void setAutoCommit(Boolean autoCommit) {
        if (autoCommit != null) {
            try {
                connection.setAutoCommit(autoCommit);
            } catch (SQLException e) {
                throw new RepositoryException(e);
            }
        }
    }

    protected boolean checkIfTableExists(String table) {
        try (ResultSet tables = connection.getMetaData().getTables(null, null, table.toUpperCase(), null)) {
            return tables.next();
        } catch (SQLException e) {
            throw new RepositoryException(e);
        }
    }
}

/* Stand-in for the maker's Oracle library (not served by any registry): runs SQL on an instance. */
package com.soltevo.oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.soltevo.oracle.common.OracleException;

/**
 * Runs SQL with parameters on the connection it is given; errors become OracleException.
 */
public class JDBCTemplate {

    private final Supplier<Connection> connection;

    public JDBCTemplate(Supplier<Connection> connection) {
        this.connection = connection;
    }

    public <T> List<T> query(String sql, RowMapper<T> mapper, Object... args) {
        try (PreparedStatement statement = prepare(sql, args); ResultSet rows = statement.executeQuery()) {
            List<T> mapped = new ArrayList<T>();
            SoftResultSet row = new SoftResultSet(rows);
            while (rows.next()) {
                mapped.add(mapper.mapRow(row));
            }
            return mapped;
        } catch (SQLException e) {
            throw new OracleException(e.getMessage(), e);
        }
    }

    /**
     * @return the first row mapped, or null when there is none
     */
    public <T> T queryForOne(String sql, RowMapper<T> mapper, Object... args) {
        List<T> rows = query(sql, mapper, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * @return the number of rows changed
     */
    public int update(String sql, Object... args) {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new OracleException(e.getMessage(), e);
        }
    }

    private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.get().prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }
}

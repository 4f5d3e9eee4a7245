/* Stand-in for the maker's Oracle library (not served by any registry): a result set without checked exceptions. */
package com.soltevo.oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import com.soltevo.oracle.common.OracleException;

/**
 * The current row of a query; a column that cannot be read throws OracleException.
 */
public class SoftResultSet {

    private final ResultSet resultSet;

    SoftResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public String getString(String column) {
        try {
            return resultSet.getString(column);
        } catch (SQLException e) {
            throw new OracleException(e.getMessage(), e);
        }
    }

    /**
     * @return the number, or null for NULL
     */
    public Long getLong(String column) {
        try {
            long value = resultSet.getLong(column);
            return resultSet.wasNull() ? null : value;
        } catch (SQLException e) {
            throw new OracleException(e.getMessage(), e);
        }
    }

    public Date getDate(String column) {
        try {
            return resultSet.getTimestamp(column);
        } catch (SQLException e) {
            throw new OracleException(e.getMessage(), e);
        }
    }
}

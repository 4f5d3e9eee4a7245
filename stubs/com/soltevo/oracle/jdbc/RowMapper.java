/* Stand-in for the maker's Oracle library (not served by any registry): maps one row of a query. */
package com.soltevo.oracle.jdbc;

public interface RowMapper<T> {
    T mapRow(SoftResultSet resultSet);
}

package net.dongliu.dbutils;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns a ResultSet into a value. The result set is closed once handle returns.
 */
public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}

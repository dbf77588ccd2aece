package net.dongliu.dbutils;

import java.sql.SQLException;

import net.dongliu.dbutils.exception.UncheckedSQLException;

/**
 * A statement not run yet: it runs when a handler is given, and the handler reads its result set.
 */
public interface ResultSetHolder {

    Object execute(ResultSetHandler<?> handler) throws SQLException;

    /**
     * Runs the statement and returns the handler's result; an SQLException is rethrown unchecked.
     */
    @SuppressWarnings("unchecked")
    default <T> T handle(ResultSetHandler<T> handler) {
        try {
            return (T) execute(handler);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }
}

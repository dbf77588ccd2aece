package net.dongliu.dbutils.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Objects;

import javax.annotation.Nullable;

import net.dongliu.dbutils.ResultSetHandler;
import net.dongliu.dbutils.Utils;
import net.dongliu.dbutils.exception.UncheckedSQLException;

/**
 * Wrap sql execution api.
 */
@SuppressWarnings("Duplicates")
class JdbcSqlExecutor {

    /**
     * Wraps the checked SQLException. The caller's finally block still closes the connection when
     * preparing fails.
     */
    private PreparedStatement prepareStatement(Connection conn, String sql) {
        try {
            return conn.prepareStatement(sql);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    private PreparedStatement prepareStatement(Connection conn, String sql, int returnedKeys) {
        try {
            return conn.prepareStatement(sql, returnedKeys);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    /**
     * Execute a batch of SQL INSERT, UPDATE, or DELETE queries.
     *
     * @param conn        The Connection to use to run the query.
     * @param sql         The SQL to execute.
     * @param closeConn   whether close the connection.
     * @param params      An array of query replacement parameters.  Each row in
     *                    this array is one set of batch replacement values.
     * @return The number of rows updated per statement.
     * @throws SQLException If there are database or parameter errors.
     */
    int[] batch(Connection conn, boolean closeConn, String sql, Object[][] params) throws SQLException {
        Objects.requireNonNull(conn);
        Objects.requireNonNull(sql);
        Objects.requireNonNull(params);

        // Never returned as null. If executeBatch is not reached, an exception propagates instead.
        int[] rows = null;
        try {
            try (PreparedStatement stmt = prepareStatement(conn, sql)) {
                // Each inner array is one batch row, bound to placeholders 1..n and then queued.
                for (final Object[] param : params) {
                    fillStatement(stmt, param);
                    stmt.addBatch();
                }
                rows = stmt.executeBatch();
            }
        } finally {
            // Connections belonging to a transaction are passed with closeConn false, so only
            // per-call connections are closed here.
            if (closeConn) {
                Utils.close(conn);
            }
        }
        return rows;
    }

    /**
     * Fill the <code>PreparedStatement</code> replacement parameters with the
     * given objects.
     *
     * @param stmt   PreparedStatement to fill
     * @param params Query replacement parameters; <code>null</code> is a valid
     *               value to pass in.
     */
    public void fillStatement(PreparedStatement stmt, Object... params) {
        // JDBC parameter indexes are 1-based, so params[0] binds to placeholder 1. Parameters are
        // not cleared here, so each call must set every placeholder it relies on.
        for (int i = 0; i < params.length; i++) {
            try {
                if (params[i] != null) {
                    stmt.setObject(i + 1, params[i]);
                } else {
                    // A null value carries no type for setObject, so it is bound as a
                    // VARCHAR-typed SQL NULL.
                    stmt.setNull(i + 1, Types.VARCHAR);
                }
            } catch (SQLException e) {
                throw new UncheckedSQLException(e);
            }
        }
    }

    /**
     * Execute an SQL SELECT query with the given replacement parameters.
     *
     * @param conn      The connection to execute the query in.
     * @param sql       The query to execute.
     * @param params    The replacement parameters.
     * @param closeConn whether close connection after execute
     * @return The result set converted by rsh
     * @throws SQLException If there are database or parameter errors.
     */
    <T> T query(Connection conn, boolean closeConn, String sql, ResultSetHandler<T> rsh, Object... params) throws SQLException {
        Objects.requireNonNull(conn);
        Objects.requireNonNull(sql);
        Objects.requireNonNull(rsh);
        Objects.requireNonNull(params);

        T result;
        try {
            try (PreparedStatement stmt = prepareStatement(conn, sql)) {
                fillStatement(stmt, params);
                try (ResultSet rs = stmt.executeQuery()) {
                    // The handler must finish reading inside this block. The result set, then the
                    // statement, are closed as soon as it returns.
                    result = rsh.handle(rs);
                }

            }
        } finally {
            if (closeConn) {
                Utils.close(conn);
            }
        }
        return result;
    }

    /**
     * Executes the given SQL statement, which may be an INSERT, UPDATE,
     * or DELETE statement.
     *
     * @param conn      The connection to use to run the query.
     * @param sql       The SQL to execute.
     * @param params    The query replacement parameters.
     * @param closeConn whether close the connection
     * @return The number of rows updated.
     * @throws SQLException If there are database or parameter errors.
     */
    int update(Connection conn, boolean closeConn, String sql, Object... params) throws SQLException {
        Objects.requireNonNull(conn);
        Objects.requireNonNull(sql);
        Objects.requireNonNull(params);

        int rows = 0;
        try {
            try (PreparedStatement stmt = prepareStatement(conn, sql)) {
                fillStatement(stmt, params);
                rows = stmt.executeUpdate();
            }
        } finally {
            if (closeConn) {
                Utils.close(conn);
            }
        }
        return rows;
    }

    <T> T insert(@Nullable String[] keys, Connection conn, boolean closeConn, String sql,
                 ResultSetHandler<T> rsh, Object... params) throws SQLException {
        Objects.requireNonNull(conn);
        Objects.requireNonNull(sql);
        Objects.requireNonNull(rsh);
        Objects.requireNonNull(params);

        T result;
        try {
            // With null keys, the driver chooses which generated keys to return. Otherwise only
            // the named columns are requested.
            try (PreparedStatement stmt = keys == null ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql, keys)) {
                fillStatement(stmt, params);
                // The update count is discarded. Only the generated keys reach the handler.
                stmt.executeUpdate();
                try (ResultSet resultSet = stmt.getGeneratedKeys()) {
                    result = rsh.handle(resultSet);
                }
            }
        } finally {
            if (closeConn) {
                Utils.close(conn);
            }
        }
        return result;
    }

    <T> T insertBatch(@Nullable String[] keys, Connection conn, boolean closeConn, String sql,
                      ResultSetHandler<T> rsh, Object[][] params) throws SQLException {
        Objects.requireNonNull(conn);
        Objects.requireNonNull(sql);
        Objects.requireNonNull(rsh);
        Objects.requireNonNull(params);

        T result;
        try {
            try (PreparedStatement stmt = keys == null ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql, keys)) {
                for (final Object[] param : params) {
                    fillStatement(stmt, param);
                    stmt.addBatch();
                }
                // The per-row update counts are discarded. The handler sees only the generated
                // keys for the whole batch.
                stmt.executeBatch();
                try (ResultSet rs = stmt.getGeneratedKeys()) {
                    // this may lead to exception if jdbc driver do not support multi-value insert
                    result = rsh.handle(rs);
                }
            }
        } finally {
            if (closeConn) {
                Utils.close(conn);
            }
        }
        return result;
    }

}

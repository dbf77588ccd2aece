/*
 * Runs SQL against a DataSource and picks a connection for each call per thread. While a
 * transaction started on the current thread is open, every statement reuses that transaction's
 * connection. Otherwise each statement borrows a fresh connection, which the executor closes when
 * it finishes. The transaction's connection and its earlier autoCommit value live in a
 * thread-local, so startTransaction must come before commit or rollback on the same thread. Either
 * of those ends the transaction: it clears the thread-local, restores autoCommit and closes the
 * connection.
 */
package net.dongliu.dbutils.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import net.dongliu.dbutils.ResultSetHolder;
import net.dongliu.dbutils.SQLExecutor;
import net.dongliu.dbutils.exception.UncheckedSQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As a JDBC connection holder. Warp jdbc connection/preparedStatement/resultSet api, expose easy-use API.
 * <p>
 * NOTE: this class is thread safe.
 *
 * @see JdbcSqlExecutor
 */
public class Database implements SQLExecutor {

    private static final Logger logger = LoggerFactory.getLogger(Database.class);

    // contains current transaction info
    private final ThreadLocal<TransactionInfo> transactionInfoTL = new ThreadLocal<>();

    /**
     * The executor is shared by all threads and holds no fields, so every call passes in the
     * connection and its close flag.
     */
    private final JdbcSqlExecutor jdbcSqlExecutor = new JdbcSqlExecutor();

    private final DataSource dataSource;

    private Database(DataSource dataSource) {
        // A null data source fails here with NullPointerException rather than at the first query.
        this.dataSource = Objects.requireNonNull(dataSource);
    }

    public static Database create(DataSource dataSource) {
        return new Database(dataSource);
    }

    public static Database create(String jdbcUrl, String user, String password) {
        return new Database(SimpleDataSource.create(jdbcUrl, user, password));
    }

    /**
     * Returns the open transaction's connection with autoClose false, so statements cannot close
     * it mid-transaction. With no transaction, it borrows a new connection with autoClose true, so
     * the executor closes it after that one statement.
     */
    private ConnectionInfo retrieveConnection() {
        final TransactionInfo transactionInfo = transactionInfoTL.get();
        if (transactionInfo != null) {
            if (logger.isDebugEnabled()) {
                // Logging the identity hash lets a reader match statements that share one
                // transaction's connection.
                logger.debug("Get connection for transaction: " + System.identityHashCode(transactionInfo.connection));
            }
            return new ConnectionInfo(false, transactionInfo.connection);
        } else {
            try {
                final Connection connection = dataSource.getConnection();
                if (logger.isDebugEnabled()) {
                    logger.debug("Get connection: " + System.identityHashCode(connection));
                }
                return new ConnectionInfo(true, connection);
            } catch (SQLException e) {
                throw new UncheckedSQLException(e);
            }
        }
    }

    /**
     * Records the connection's original autoCommit before turning it off, so that commit or
     * rollback can put it back. The thread-local is set only after both calls succeed; if either
     * fails, the connection is closed.
     */
    public void startTransaction() {
        logger.debug("Start Transaction");
        Connection connection = null;
        final boolean autoCommit;
        try {
            connection = dataSource.getConnection();
            autoCommit = connection.getAutoCommit();
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException closeError) {
                    e.addSuppressed(closeError);
                }
            }
            throw new UncheckedSQLException(e);
        }
        transactionInfoTL.set(new TransactionInfo(connection, autoCommit));
    }

    public void rollback() {
        final TransactionInfo transactionInfo = transactionInfoTL.get();
        if (transactionInfo == null) {
            // Commit or rollback called twice, or with no startTransaction, fails here because the
            // thread-local was already cleared.
            throw new UncheckedSQLException("Not in a transaction");
        }
        logger.debug("Rollback Transaction");
        try {
            transactionInfo.connection.rollback();
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        } finally {
            // Runs even when rollback throws, so a failed rollback still ends the transaction and
            // releases the connection.
            restoreConnection(transactionInfo);
        }

    }

    public void commit() {
        final TransactionInfo transactionInfo = transactionInfoTL.get();
        if (transactionInfo == null) {
            throw new UncheckedSQLException("Not in a transaction");
        }
        logger.debug("Commit Transaction");
        try {
            transactionInfo.connection.commit();
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        } finally {
            restoreConnection(transactionInfo);
        }
    }

    private void restoreConnection(TransactionInfo transactionInfo) {
        // Cleared before the connection is touched, so this thread gets fresh connections
        // afterwards even if restoring autoCommit fails.
        transactionInfoTL.remove();
        // Try-with-resources closes the connection once autoCommit is put back; a connection that
        // was true before the transaction is reset from false to true.
        try (Connection connection = transactionInfo.connection) {
            // restore autoCommit
            connection.setAutoCommit(transactionInfo.autoCommit);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public int[] batchUpdate(String sql, Object[][] params) {
        if (logger.isDebugEnabled()) {
            logger.debug("Batch update, sql:" + sql + ", params:" + Arrays.deepToString(params));
        }
        final ConnectionInfo ci = retrieveConnection();
        try {
            // Inside a transaction autoClose is false, so the batch joins the open transaction and
            // waits for commit.
            return jdbcSqlExecutor.batch(ci.connection, ci.autoClose, sql, params);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public ResultSetHolder query(String sql, Object... params) {
        if (logger.isDebugEnabled()) {
            logger.debug("Query, sql:" + sql + ", params:" + Arrays.deepToString(params));
        }
        final ConnectionInfo ci = retrieveConnection();
        // The connection is taken now, but the statement runs only when the returned holder is
        // given a handler; the executor then closes the connection if autoClose is true.
        return rsh -> jdbcSqlExecutor.query(ci.connection, ci.autoClose, sql, rsh, params);
    }

    @Override
    public int update(String sql, Object... params) {
        if (logger.isDebugEnabled()) {
            logger.debug("Update, sql:" + sql + ", params:" + Arrays.deepToString(params));
        }
        final ConnectionInfo ci = retrieveConnection();
        try {
            return jdbcSqlExecutor.update(ci.connection, ci.autoClose, sql, params);
        } catch (SQLException e) {
            throw new UncheckedSQLException(e);
        }
    }

    @Override
    public ResultSetHolder insert(@Nullable String[] keys, String sql, Object... params) {
        if (logger.isDebugEnabled()) {
            logger.debug("Insert, sql:" + sql + ", params:" + Arrays.deepToString(params));
        }
        final ConnectionInfo ci = retrieveConnection();
        // When keys is null the executor asks for all generated keys; otherwise it asks only for
        // the named key columns.
        return rsh -> jdbcSqlExecutor.insert(keys, ci.connection, ci.autoClose, sql, rsh, params);
    }

    @Override
    public ResultSetHolder batchInsert(@Nullable String[] keys, String sql, Object[][] params) {
        if (logger.isDebugEnabled()) {
            logger.debug("Batch insert, sql:" + sql + ", params:" + Arrays.deepToString(params));
        }
        final ConnectionInfo ci = retrieveConnection();
        // Generated keys from the whole batch go to the handler as one result set.
        return rsh -> jdbcSqlExecutor.insertBatch(keys, ci.connection, ci.autoClose, sql, rsh, params);
    }

    /**
     * Pairs a connection with whether the executor should close it after the statement.
     */
    private static class ConnectionInfo {
        // whether close the connection
        private final boolean autoClose;
        private final Connection connection;

        public ConnectionInfo(boolean autoClose, Connection connection) {
            this.autoClose = autoClose;
            this.connection = connection;
        }
    }

    /**
     * Holds the connection shared by all statements in one thread's transaction.
     */
    private static class TransactionInfo {

        private final Connection connection;

        // save the user setting, restore the settings after transaction end
        private final boolean autoCommit;

        public TransactionInfo(Connection connection, boolean autoCommit) {
            this.connection = connection;
            this.autoCommit = autoCommit;
        }
    }
}

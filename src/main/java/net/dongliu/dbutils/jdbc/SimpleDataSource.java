/*
 * Adapts a JDBC url and one fixed user and password to the DataSource interface, so code that
 * wants a DataSource can open connections by url. The log writer and login timeout methods read
 * and set DriverManager's global settings, so a change made here applies to every DriverManager
 * connection in the JVM.
 */
package net.dongliu.dbutils.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Opens a new connection through DriverManager on each call, with no pooling.
 */
class SimpleDataSource implements DataSource {
    private final String jdbcUrl;
    private final String user;
    private final String password;

    private SimpleDataSource(String jdbcUrl, String user, String password) {
        this.jdbcUrl = jdbcUrl;
        this.user = user;
        this.password = password;
    }

    static SimpleDataSource create(String jdbcUrl, String user, String password) {
        return new SimpleDataSource(jdbcUrl, user, password);
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Hands the stored credentials to the two-argument form; credentials passed to that form
        // directly replace them for that one call only.
        return getConnection(user, password);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return DriverManager.getConnection(jdbcUrl, username, password);
    }

    @Override
    public PrintWriter getLogWriter() {
        return DriverManager.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) {
        DriverManager.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) {
        DriverManager.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() {
        return DriverManager.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // No parent logger is offered, so callers always get SQLFeatureNotSupportedException here.
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // This source wraps nothing, so unwrap succeeds only when the requested type is one this
        // object already is.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}

package net.dongliu.dbutils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.dongliu.dbutils.exception.ReflectionException;
import net.dongliu.dbutils.exception.UncheckedSQLException;

import static java.sql.Statement.RETURN_GENERATED_KEYS;
import static java.util.Objects.requireNonNull;
import static net.dongliu.dbutils.Utils.close;

/**
 * Runs SQL through a PreparedStatement, which it always closes. The connection is closed only when
 * closeConn is true, and then even on failure.
 */
class SqlExecuter {

    /**
     * Wraps SQLException as UncheckedSQLException, so callers declaring SQLException can still get
     * the unchecked form from preparing or binding.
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
     * Executes the given INSERT, UPDATE, or DELETE SQL statement
     * using the given batch of {@code params}
     * on the {@code connection}, then close statement.
     *
     * @param conn      connection
     * @param closeConn true to also close the connection when finished.
     *                  Set to false to leave the connection open
     * @return The number of rows updated for each statement
     */
    int[] batch(Connection conn, boolean closeConn, String sql, Object[][] params) throws SQLException {
        requireNonNull(conn);
        requireNonNull(sql);
        requireNonNull(params);

        int[] rows = null;
        try (PreparedStatement stmt = prepareStatement(conn, sql)) {
            // Each inner array is one batch row, and its values bind positionally, as in
            // fillStatement.
            for (Object[] param : params) {
                fillStatement(stmt, param);
                stmt.addBatch();
            }
            rows = stmt.executeBatch();
        } finally {
            // This runs even when preparing, binding or executing throws, so the connection is
            // closed on failure as well when closeConn is true.
            if (closeConn) {
                close(conn);
            }
        }
        return rows;
    }

    /**
     * Set the {@code params} for {@code stmt}
     *
     * @param stmt      PreparedStatement
     * @param params    the query replacement parameters with zero-based array
     */
    public void fillStatement(PreparedStatement stmt, Object... params) {
        for (int i = 0; i < params.length; i++) {
            try {
                if (params[i] != null) {
                    // JDBC parameter indexes start at 1, so array element i binds placeholder i +
                    // 1. An empty params array binds nothing.
                    stmt.setObject(i + 1, params[i]);
                } else {
                    // null values are bound as VARCHAR
                    stmt.setNull(i + 1, Types.VARCHAR);
                }
            } catch (SQLException e) {
                throw new UncheckedSQLException(e);
            }
        }
    }

    /**
     * Fill statement parameters with the properties of the given JavaBean.
     * @param stmt statement
     * @param bean bean
     * @param properties the property descriptor of the arguments.
     */
    public void fillStatementWithBean(PreparedStatement stmt, Object bean,
                                   PropertyDescriptor[] properties) {

        // params keeps the order of properties, so properties[i] fills placeholder i + 1.
        Object[] params = new Object[properties.length];
        for (int i = 0; i < properties.length; i++) {
            PropertyDescriptor property = properties[i];
            Method method = property.getReadMethod();
            // A write-only property has no getter and cannot supply a value.
            if (method == null) {
                throw new ReflectionException("No read method for bean property "
                    + bean.getClass() + " " + property.getName());
            }
            try {
                params[i] = method.invoke(bean);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // InvocationTargetException carries an exception thrown by the getter itself.
                throw new ReflectionException(e);
            }
        }

        fillStatement(stmt, params);
    }

    /**
     * Fill statement parameters with the properties of the given JavaBean.
     *
     * @param stmt          statement
     * @param bean          bean
     * @param propertyNames the property names of the arguments.
     */
    public void fillStatementWithBean(PreparedStatement stmt, Object bean,
                                      String... propertyNames) {

        PropertyDescriptor[] descriptors;
        try {
            descriptors = Introspector.getBeanInfo(bean.getClass())
                .getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new ReflectionException(e);
        }

        // Follows the order of propertyNames, not the order the introspector returns. A name given
        // twice binds the same value twice.
        PropertyDescriptor[] ordered = new PropertyDescriptor[propertyNames.length];
        for (int i = 0; i < propertyNames.length; i++) {
            // The message includes the index of the null name.
            String propertyName = requireNonNull(propertyNames[i], "propertyName can't be null: " + i);
            boolean found = false;
            for (PropertyDescriptor descriptor : descriptors) {
                if (propertyName.equals(descriptor.getName())) {
                    ordered[i] = descriptor;
                    found = true;
                    break;
                }
            }
            // Every name must match a property, including inherited ones, or nothing is bound at
            // all.
            if (!found) {
                throw new ReflectionException("Couldn't find bean property: " + bean.getClass() + " " + propertyName);
            }
        }
        fillStatementWithBean(stmt, bean, ordered);
    }

    /**
     * Executes the given SELECT SQL query and returns a result object.
     * The {@code params} are substituted into the
     * replacement parameters (?'s) left to right.
     *
     * @param conn      The connection to execute the query in.
     * @param closeConn true to also close the connection when finished.
     *                  Set to false to leave the connection open
     * @param sql       The SQL statement to execute.
     * @param rsh       The handler used to create the result object from
     *                  the {@code ResultSet}.  This param can't be null.
     * @param params    An array of replacement parameters with zero-based array
     * @return An object generated by the handler.
     */
    <T> T query(Connection conn, boolean closeConn, String sql, ResultSetHandler<T> rsh, Object... params) throws SQLException {
        requireNonNull(conn);
        requireNonNull(sql);
        requireNonNull(rsh);
        requireNonNull(params);

        try (PreparedStatement stmt = prepareStatement(conn, sql)) {
            fillStatement(stmt, params);
            try (ResultSet rs = stmt.executeQuery()) {
                // Both the statement and the result set close right after the handler returns, so
                // the returned object must not keep using rs.
                return rsh.handle(rs);
            }
        } finally {
            if (closeConn) {
                close(conn);
            }
        }
    }

    /**
     * Execute an SQL INSERT, UPDATE, or DELETE query.
     * The {@code params} are substituted into the
     * replacement parameters (?'s) left to right.
     *
     * @param conn      The Connection to use to run the query.
     * @param closeConn true to also close the connection when finished.
     *                  Set to false to leave the connection open
     * @param sql       The SQL to execute.
     * @param params    An array of query replacement parameters with zero-based array.
     * @return The number of rows updated.
     */
    int update(Connection conn, boolean closeConn, String sql, Object... params) throws SQLException {
        requireNonNull(conn);
        requireNonNull(sql);
        requireNonNull(params);

        PreparedStatement stmt = null;
        int rows = 0;

        try {
            stmt = this.prepareStatement(conn, sql);
            this.fillStatement(stmt, params);
            rows = stmt.executeUpdate();

        } finally {
            // The statement is closed before the connection. stmt is still null here if preparing
            // it failed.
            close(stmt);
            if (closeConn) {
                close(conn);
            }
        }

        return rows;
    }

    /**
     * Executes the given INSERT SQL statement using ({@code params})
     * to fill the replacement parameters (?'s) left to right.
     *
     * @param conn      connection
     * @param closeConn true to also close the connection when finished.
     *                  Set to false to leave the connection open
     * @param rsh       The handler used to create the result object
     *                  from the {@code ResultSet} of auto-generated keys.
     *
     * @return An object generated by the handler.
     */
    <T> T insert(Connection conn, boolean closeConn, String sql, ResultSetHandler<T> rsh, Object... params) throws SQLException {
        requireNonNull(conn);
        requireNonNull(sql);
        requireNonNull(rsh);
        requireNonNull(params);
        // This calls the connection directly, so a preparation failure surfaces as a checked
        // SQLException rather than being wrapped as in the helpers.
        try (PreparedStatement stmt = conn.prepareStatement(sql, RETURN_GENERATED_KEYS)) {
            this.fillStatement(stmt, params);
            stmt.executeUpdate();
            // The statement, and with it this result set, is closed when the try block exits, so
            // the handler must read every key before it returns.
            ResultSet resultSet = stmt.getGeneratedKeys();
            return rsh.handle(resultSet);
        } finally {
            if (closeConn) {
                close(conn);
            }
        }
    }

    /**
     * Executes the given INSERT SQL statement using a batch of {@code params}
     * on the {@code connection}, then close statement.
     * And then return the generated keys returned by {@code underlying jdbc driver}.
     *
     * @param conn      connection
     * @param closeConn true to also close the connection when finished.
     *                  Set to false to leave the connection open
     * @param rsh       The handler used to create the result object
     *                  from the {@code ResultSet} of auto-generated keys.
     * @param params    The query replacement parameters with mult row and zero-based array.
     *
     * @return An object generated by the handler.
     */
    <T> T insertBatch(Connection conn, boolean closeConn, String sql, ResultSetHandler<T> rsh, Object[][] params) throws SQLException {
        requireNonNull(conn);
        requireNonNull(sql);
        requireNonNull(rsh);
        requireNonNull(params);

        // Without RETURN_GENERATED_KEYS, getGeneratedKeys below is not required to return the
        // inserted keys.
        try (PreparedStatement stmt = this.prepareStatement(conn, sql, RETURN_GENERATED_KEYS)) {
            for (Object[] param : params) {
                this.fillStatement(stmt, param);
                stmt.addBatch();
            }
            // The per-row update counts are discarded. Only the generated keys reach the handler.
            stmt.executeBatch();
            ResultSet rs = stmt.getGeneratedKeys();
            return rsh.handle(rs);
        } finally {
            if (closeConn) {
                close(conn);
            }
        }
    }

}

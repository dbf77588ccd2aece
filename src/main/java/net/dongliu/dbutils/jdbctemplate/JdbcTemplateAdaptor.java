/*
 * Adapts a Spring JdbcTemplate to the SQLExecutor interface, so the template handles connections,
 * statement execution and exception translation. The query and insert methods return a
 * ResultSetHolder lambda that runs nothing until a handler is passed to it. Each time a handler is
 * passed, the statement runs once and the handler's value is returned. The insert methods build
 * their own PreparedStatement that requests generated keys, bind the parameters, execute it, and
 * pass the key result set to the handler, closing that set afterwards. Plain queries reach the
 * handler through ResultHandlerAdapter.
 */
package net.dongliu.dbutils.jdbctemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.annotation.Nullable;

import net.dongliu.commons.collection.Lists;
import net.dongliu.dbutils.ResultSetHolder;
import net.dongliu.dbutils.SQLExecutor;

import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;

class JdbcTemplateAdaptor implements SQLExecutor {
    private final JdbcTemplate jdbcTemplate;

    public JdbcTemplateAdaptor(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public ResultSetHolder query(String sql, Object... params) {
        // The work is deferred: the query runs each time the returned holder is given a handler,
        // and whatever the handler returns becomes the template's result.
        return handler -> jdbcTemplate.query(sql, params, new ResultHandlerAdapter(handler));
    }

    @Override
    public int update(String sql, Object... params) {
        return jdbcTemplate.update(sql, params);
    }

    @Override
    public int[] batchUpdate(String sql, Object[][] params) {
        // Each inner array holds one row's arguments, and the template returns one update count
        // per row.
        return jdbcTemplate.batchUpdate(sql, Lists.of(params));
    }

    @Override
    public ResultSetHolder insert(@Nullable String[] keys, String sql, Object... params) {
        return handler -> jdbcTemplate.execute((Connection conn) -> {
            final PreparedStatement ps;
            // A null key list asks the driver for its default generated keys; otherwise only the
            // named columns are returned.
            if (keys == null) {
                ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                ps = conn.prepareStatement(sql, keys);
            }
            ArgumentPreparedStatementSetter setter = new ArgumentPreparedStatementSetter(params);
            try {
                setter.setValues(ps);
            } catch (SQLException | RuntimeException e) {
                // The template never receives the statement, so it is closed here.
                JdbcUtils.closeStatement(ps);
                throw e;
            } finally {
                // This runs on both success and failure, so the setter's resources are released
                // before the statement is returned or discarded.
                setter.cleanupParameters();
            }
            return ps;
        }, ps -> {
            ps.executeUpdate();
            ResultSet resultSet = ps.getGeneratedKeys();
            // When the driver reports no generated keys, the handler is never called and the
            // holder yields null.
            if (resultSet == null) {
                return null;
            }
            try {
                return handler.handle(resultSet);
            } finally {
                JdbcUtils.closeResultSet(resultSet);
            }
        });
    }

    @Override
    public ResultSetHolder batchInsert(@Nullable String[] keys, String sql, Object[][] params) {
        return handler -> jdbcTemplate.execute((Connection conn) -> {
            PreparedStatement ps;
            if (keys == null) {
                ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                ps = conn.prepareStatement(sql, keys);
            }
            // parameters are bound row by row in the callback below
            return ps;
        }, (PreparedStatement ps) -> {
            // Binding happens inside the callback, so if it fails the template closes the
            // statement; an empty params array adds no rows before executeBatch.
            for (Object[] param : params) {
                ArgumentPreparedStatementSetter setter = new ArgumentPreparedStatementSetter(param);
                try {
                    setter.setValues(ps);
                } finally {
                    setter.cleanupParameters();
                }
                ps.addBatch();
            }
            ps.executeBatch();
            ResultSet resultSet = ps.getGeneratedKeys();
            if (resultSet == null) {
                return null;
            }
            try {
                return handler.handle(resultSet);
            } finally {
                JdbcUtils.closeResultSet(resultSet);
            }
        });
    }
}

/*
 * Lets a ResultSetHandler serve as Spring's ResultSetExtractor: the template passes the query's
 * result set to extractData, which returns the handler's value unchanged.
 */
package net.dongliu.dbutils.jdbctemplate;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.dongliu.dbutils.ResultSetHandler;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class ResultHandlerAdapter implements ResultSetExtractor<Object> {
    private final ResultSetHandler handler;

    public ResultHandlerAdapter(ResultSetHandler handler) {
        this.handler = handler;
    }

    @Override
    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
        return handler.handle(rs);
    }
}

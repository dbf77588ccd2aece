package net.dongliu.dbutils.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.dongliu.dbutils.ResultSetHandler;

/**
 * Converts every row, in order, to one element of a list.
 */
public abstract class AbstractListHandler<T> implements ResultSetHandler<List<T>> {

    @Override
    public List<T> handle(ResultSet rs) throws SQLException {
        List<T> rows = new ArrayList<>();
        while (rs.next()) {
            rows.add(handleRow(rs));
        }
        return rows;
    }

    /**
     * Converts the current row.
     */
    protected abstract T handleRow(ResultSet rs) throws SQLException;
}

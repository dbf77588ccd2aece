/*
 * Converts one column of the current row into a typed value for the list-building base class,
 * reusing ColumnHandler.Converter for the actual read. Like ColumnHandler, it is configured by
 * column index or by name, and a non-null name takes precedence over the index.
 */
package net.dongliu.dbutils.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Nullable;

/**
 * Convert one column of all rows to a list.
 */
public class ColumnListHandler<T> extends AbstractListHandler<T> {
    private final int columnIndex;
    @Nullable
    private final String columnName;
    private final ColumnHandler.Converter<T> converter;

    public ColumnListHandler(int columnIndex, ColumnHandler.Converter<T> converter) {
        this(columnIndex, null, converter);
    }

    public ColumnListHandler(String columnName, ColumnHandler.Converter<T> converter) {
        this(1, columnName, converter);
    }

    private ColumnListHandler(int columnIndex, @Nullable String columnName, ColumnHandler.Converter<T> converter) {
        this.columnIndex = columnIndex;
        this.columnName = columnName;
        this.converter = converter;
    }

    @Override
    protected T handleRow(ResultSet rs) throws SQLException {
        if (columnName == null) {
            return converter.convert(rs, columnIndex);
        } else {
            return converter.convert(rs, columnName);
        }
    }

}

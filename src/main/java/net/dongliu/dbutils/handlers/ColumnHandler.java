/*
 * Reads one column from the first row of a JDBC result set and turns it into a typed value through
 * a pluggable Converter. A handler is built either by column index or by column name. handle
 * advances the cursor once, then calls whichever converter overload matches the form that was
 * given. The static converters supply ready-made object, string, int and long reads that delegate
 * straight to the ResultSet getters. Rows after the first are never read.
 */
package net.dongliu.dbutils.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Nullable;

import net.dongliu.dbutils.ResultSetHandler;

/**
 * Handle ResultSet, get value of specify column of the first row.
 * You can supply column value converter
 */
public class ColumnHandler<T> implements ResultSetHandler<T> {
    private final int columnIndex;
    @Nullable
    private final String columnName;
    /**
     * Must implement both overloads, since handle picks one at run time depending on whether a
     * column name was supplied.
     */
    private final Converter<T> converter;

    public ColumnHandler(int columnIndex, Converter<T> converter) {
        this(columnIndex, null, converter);
    }

    public ColumnHandler(String columnName, Converter<T> converter) {
        // The index 1 is only a filler: while columnName is non-null, handle never reads
        // columnIndex.
        this(1, columnName, converter);
    }

    private ColumnHandler(int columnIndex, @Nullable String columnName, Converter<T> converter) {
        this.columnIndex = columnIndex;
        this.columnName = columnName;
        this.converter = converter;
    }

    @Override
    public T handle(ResultSet rs) throws SQLException {
        // A single next() call, so an empty result set yields null and otherwise only the first
        // row is converted.
        if (rs.next()) {
            if (columnName == null) {
                return converter.convert(rs, columnIndex);
            } else {
                return converter.convert(rs, columnName);
            }
        }
        return null;
    }

    public interface Converter<T> {
        T convert(ResultSet r, int index) throws SQLException;

        T convert(ResultSet r, String columnName) throws SQLException;
    }


    // build in converters
    public static Converter<Object> objectConverter = new Converter<Object>() {
        @Override
        public Object convert(ResultSet rs, int columnIndex) throws SQLException {
            return rs.getObject(columnIndex);
        }

        @Override
        public Object convert(ResultSet rs, String columnName) throws SQLException {
            return rs.getObject(columnName);
        }
    };

    public static Converter<String> stringConverter = new Converter<String>() {
        @Override
        public String convert(ResultSet rs, int columnIndex) throws SQLException {
            return rs.getString(columnIndex);
        }

        @Override
        public String convert(ResultSet rs, String columnName) throws SQLException {
            return rs.getString(columnName);
        }
    };

    /**
     * JDBC getInt returns 0 for SQL NULL, so a NULL cell comes back as Integer 0 rather than null.
     */
    public static Converter<Integer> intConverter = new Converter<Integer>() {
        @Override
        public Integer convert(ResultSet rs, int columnIndex) throws SQLException {
            return rs.getInt(columnIndex);
        }

        @Override
        public Integer convert(ResultSet rs, String columnName) throws SQLException {
            return rs.getInt(columnName);
        }
    };

    /**
     * As with intConverter, a SQL NULL cell reads as 0L.
     */
    public static Converter<Long> longConverter = new Converter<Long>() {
        @Override
        public Long convert(ResultSet rs, int columnIndex) throws SQLException {
            return rs.getLong(columnIndex);
        }

        @Override
        public Long convert(ResultSet rs, String columnName) throws SQLException {
            return rs.getLong(columnName);
        }
    };
}

package net.dongliu.dbutils.sqlbuilder;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Appends clauses to the builder's hub node; each entry's value becomes the next ? parameter.
 */
public interface BuilderMixin<T> {

    HubNode hubNode();

    T self();

    /**
     * Appends WHERE a = ? AND b = ?; nothing for an empty list.
     */
    default T whereAllEquals(List<Map.Entry<String, ?>> equalConditions) {
        if (equalConditions.isEmpty()) {
            return self();
        }
        return append("WHERE " + join(equalConditions, " = ?", " AND "), equalConditions);
    }

    /**
     * Appends SET a = ?, b = ?
     */
    default T setAll(List<Map.Entry<String, ?>> setValues) {
        return append("SET " + join(setValues, " = ?", ", "), setValues);
    }

    /**
     * Appends INSERT INTO table (a, b) VALUES (?, ?)
     */
    default T insertValues(String table, List<Map.Entry<String, ?>> values) {
        String marks = values.stream().map(entry -> "?").collect(Collectors.joining(", "));
        return append("INSERT INTO " + table + " (" + join(values, "", ", ") + ") VALUES (" + marks + ")", values);
    }

    private T append(String clause, List<Map.Entry<String, ?>> entries) {
        hubNode().append(clause, entries.stream().map(Map.Entry::getValue).toArray());
        return self();
    }

    private static String join(List<Map.Entry<String, ?>> entries, String suffix, String delimiter) {
        return entries.stream().map(entry -> entry.getKey() + suffix).collect(Collectors.joining(delimiter));
    }
}

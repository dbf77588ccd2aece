/*
 * Accumulates SQL clauses and their bound parameters in a HubNode, then turns them into a
 * SpringJdbcSQLHolder. The mixin's methods append to the node through hubNode() and return self()
 * for chaining. build reads the node's segment once.
 */
package net.dongliu.dbutils.sqlbuilder;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class SpringJdbcSQLBuilder implements BuilderMixin<SpringJdbcSQLBuilder> {

    private final HubNode hubNode = new HubNode();

    public SpringJdbcSQLBuilder() {
    }

    public SpringJdbcSQLBuilder(String clause) {
        this.hubNode.append(clause);
    }

    public SpringJdbcSQLHolder build() {
        SQLSegment segment = hubNode.segment();
        // Clauses are trimmed, blank ones are dropped, and the rest are joined with single spaces;
        // for example, " select * from t ", "" and "where id = ?" become "select * from t where id
        // = ?".
        String sql = segment.getClauses().stream()
                .map(String::trim)
                .filter(it -> !it.isEmpty())
                .collect(Collectors.joining(" "));
        Object[] params = segment.getParams().toArray();
        return new SpringJdbcSQLHolder(sql, params);
    }

    @Override
    public HubNode hubNode() {
        return hubNode;
    }

    @Override
    public SpringJdbcSQLBuilder self() {
        return this;
    }

    @SafeVarargs
    public final SpringJdbcSQLBuilder whereAllEquals(Map.Entry<String, ?>... equalConditions) {
        return whereAllEquals(Arrays.asList(equalConditions));
    }

    @SafeVarargs
    public final SpringJdbcSQLBuilder setAll(Map.Entry<String, ?>... setValues) {
        return setAll(Arrays.asList(setValues));
    }

    @SafeVarargs
    public final SpringJdbcSQLBuilder insertValues(String table, Map.Entry<String, ?>... values) {
        return insertValues(table, Arrays.asList(values));
    }

}

package net.dongliu.dbutils.sqlbuilder;

import java.util.List;

/**
 * Sql clauses in order, with the values of their ? parameters in order.
 */
public class SQLSegment {
    private final List<String> clauses;
    private final List<Object> params;

    public SQLSegment(List<String> clauses, List<Object> params) {
        this.clauses = clauses;
        this.params = params;
    }

    public List<String> getClauses() {
        return clauses;
    }

    public List<Object> getParams() {
        return params;
    }
}

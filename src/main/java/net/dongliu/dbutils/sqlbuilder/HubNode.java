package net.dongliu.dbutils.sqlbuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the clauses a builder appends, and the parameters they take.
 */
public class HubNode {
    private final List<String> clauses = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();

    public void append(String clause, Object... params) {
        clauses.add(clause);
        this.params.addAll(Arrays.asList(params));
    }

    /**
     * A copy of what is appended so far.
     */
    public SQLSegment segment() {
        return new SQLSegment(new ArrayList<>(clauses), new ArrayList<>(params));
    }
}

/*
 * Holds a finished SQL string with its positional parameters and runs them on a JdbcTemplate
 * through the adaptor from JdbcTemplates. Each method wraps the template anew, so no state is kept
 * between calls, and queryWith returns a holder that runs only when given a handler.
 */
package net.dongliu.dbutils.sqlbuilder;

import net.dongliu.dbutils.ResultSetHolder;
import net.dongliu.dbutils.jdbctemplate.JdbcTemplates;

import org.springframework.jdbc.core.JdbcTemplate;

public class SpringJdbcSQLHolder {
    private final String clause;
    private final Object[] params;

    public SpringJdbcSQLHolder(String clause, Object[] params) {
        this.clause = clause;
        this.params = params;
    }

    public String getClause() {
        return clause;
    }

    public Object[] getParams() {
        // The stored array itself is returned, so changes a caller makes to it show up in later
        // calls.
        return params;
    }

    public ResultSetHolder queryWith(JdbcTemplate jdbcTemplate) {
        return JdbcTemplates.wrap(jdbcTemplate).query(clause, params);
    }

    public int updateWith(JdbcTemplate jdbcTemplate) {
        return JdbcTemplates.wrap(jdbcTemplate).update(clause, params);
    }

    public ResultSetHolder insertWith(JdbcTemplate jdbcTemplate) {
        return JdbcTemplates.wrap(jdbcTemplate).insert(clause, params);
    }
}

/*
 * Public entry point that builds a new SQLExecutor adaptor around the given JdbcTemplate on each
 * call.
 */
package net.dongliu.dbutils.jdbctemplate;

import net.dongliu.dbutils.SQLExecutor;

import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcTemplates {

    public static SQLExecutor wrap(JdbcTemplate jdbcTemplate) {
        return new JdbcTemplateAdaptor(jdbcTemplate);
    }
}

/*
 * Checks that SpringJdbcSQLBuilder joins its clauses into one SQL string and gathers the ? values
 * in the order the clauses were added. An empty WHERE must add nothing. The last test runs the
 * built insert, update and select through a JdbcTemplate on an in-memory H2 table.
 */
package net.dongliu.dbutils.sqlbuilder;

import java.util.UUID;

import net.dongliu.dbutils.handlers.ColumnHandler;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static java.util.Map.entry;
import static net.dongliu.dbutils.handlers.ColumnHandler.intConverter;
import static net.dongliu.dbutils.handlers.ColumnHandler.longConverter;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SpringJdbcSQLBuilderTest {

    @Test
    void buildsClauseWithParametersInOrder() {
        // The expected clause shows that spaces around the starting text are trimmed and that
        // clauses are joined with single spaces.
        SpringJdbcSQLHolder holder = new SpringJdbcSQLBuilder(" UPDATE item ")
                .setAll(entry("name", "a"), entry("amount", 2))
                .whereAllEquals(entry("id", 1), entry("kind", "k"))
                .build();
        assertEquals("UPDATE item SET name = ?, amount = ? WHERE id = ? AND kind = ?", holder.getClause());
        // The SET values come first, then the WHERE values, matching the order of the ? marks.
        assertArrayEquals(new Object[]{"a", 2, 1, "k"}, holder.getParams());

        // The no-argument builder starts with no text, so the clause is the INSERT alone, with one
        // ? per entry.
        holder = new SpringJdbcSQLBuilder().insertValues("item", entry("name", "a"), entry("amount", 2)).build();
        assertEquals("INSERT INTO item (name, amount) VALUES (?, ?)", holder.getClause());
        assertArrayEquals(new Object[]{"a", 2}, holder.getParams());
    }

    @Test
    void emptyWhereAppendsNothing() {
        // whereAllEquals with no entries leaves both the clause and the parameters unchanged.
        SpringJdbcSQLHolder holder = new SpringJdbcSQLBuilder("SELECT * FROM item").whereAllEquals().build();
        assertEquals("SELECT * FROM item", holder.getClause());
        assertEquals(0, holder.getParams().length);
    }

    @Test
    void runsBuiltSqlThroughJdbcTemplate() {
        String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
        JdbcTemplate jdbcTemplate = new JdbcTemplate(new DriverManagerDataSource(url, "sa", ""));
        jdbcTemplate.execute("CREATE TABLE item (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), amount INT)");

        long id = new SpringJdbcSQLBuilder().insertValues("item", entry("name", "a"), entry("amount", 1)).build()
                .insertWith(jdbcTemplate).handle(new ColumnHandler<>(1, longConverter));
        assertEquals(1L, id);
        // updateWith returns the count of changed rows: one row matches the id.
        assertEquals(1, new SpringJdbcSQLBuilder("UPDATE item").setAll(entry("amount", 5))
                .whereAllEquals(entry("id", id)).build().updateWith(jdbcTemplate));
        // The select reads back the 5 written by the update, showing the three built statements
        // worked on the same row.
        assertEquals(5, new SpringJdbcSQLBuilder("SELECT amount FROM item").whereAllEquals(entry("name", "a")).build()
                .queryWith(jdbcTemplate).handle(new ColumnHandler<>(1, intConverter)));
    }
}

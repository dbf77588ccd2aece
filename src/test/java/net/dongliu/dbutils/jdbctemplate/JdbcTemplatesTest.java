/*
 * Checks that the SQLExecutor from JdbcTemplates.wrap runs update, insert, batchInsert,
 * batchUpdate and query through a Spring JdbcTemplate on a fresh in-memory H2 database.
 */
package net.dongliu.dbutils.jdbctemplate;

import java.util.List;
import java.util.UUID;

import net.dongliu.dbutils.SQLExecutor;
import net.dongliu.dbutils.handlers.ColumnHandler;
import net.dongliu.dbutils.handlers.ColumnListHandler;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static net.dongliu.dbutils.handlers.ColumnHandler.longConverter;
import static net.dongliu.dbutils.handlers.ColumnHandler.stringConverter;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class JdbcTemplatesTest {

    @Test
    void runsCallsThroughJdbcTemplate() {
        String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
        SQLExecutor executor = JdbcTemplates.wrap(new JdbcTemplate(new DriverManagerDataSource(url, "sa", "")));
        executor.update("CREATE TABLE item (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50))");
        String insert = "INSERT INTO item (name) VALUES (?)";

        ColumnHandler<Long> key = new ColumnHandler<>(1, longConverter);
        assertEquals(1L, executor.insert(new String[]{"id"}, insert, "a").handle(key));
        assertEquals(2L, executor.insert(insert, "b").handle(key));
        // With null keys, batchInsert still returns one id per row, here 3 and 4.
        assertEquals(List.of(3L, 4L), executor.batchInsert(null, insert, new Object[][]{{"c"}, {"d"}})
                .handle(new ColumnListHandler<>(1, longConverter)));
        // The second row binds null as its name, so it is inserted as id 6 with no name.
        assertArrayEquals(new int[]{1, 1}, executor.batchUpdate(insert, new Object[][]{{"e"}, {null}}));
        // Only ids 1 and 2 are below 3, so two names become x.
        assertEquals(2, executor.update("UPDATE item SET name = ? WHERE id < ?", "x", 3));

        // IS NOT NULL drops the null-named row, which leaves x, x, c, d, e in id order.
        assertEquals(List.of("x", "x", "c", "d", "e"), executor.query("SELECT name FROM item WHERE name IS NOT NULL ORDER BY id")
                .handle(new ColumnListHandler<>("name", stringConverter)));
    }
}

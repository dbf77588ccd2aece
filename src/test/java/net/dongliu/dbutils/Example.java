/*
 * Runs the library end to end on a named in-memory H2 database. The Database class creates a
 * table, inserts one row and then a batch while reading back generated keys, and queries the
 * names. Then a Spring JdbcTemplate on the same url reads one row through the SQL builder.
 */
package net.dongliu.dbutils;

import java.util.List;
import java.util.Map;

import net.dongliu.dbutils.handlers.ColumnHandler;
import net.dongliu.dbutils.handlers.ColumnListHandler;
import net.dongliu.dbutils.jdbc.Database;
import net.dongliu.dbutils.sqlbuilder.SpringJdbcSQLBuilder;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runs the library on an H2 database in memory, and prints what comes back.
 */
public class Example {

    public static void main(String[] args) {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close, so the
        // table is still there for later calls and for the JdbcTemplate's own connections.
        String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
        Database database = Database.create(url, "sa", "");
        database.update("CREATE TABLE users (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50))");

        Long key = database.insert("INSERT INTO users (name) VALUES (?)", "alice")
                .handle(new ColumnHandler<>(1, ColumnHandler.longConverter));
        // Each inner array binds one row, so the list holds one generated id for bob and one for
        // carol, in that order.
        List<Long> keys = database.batchInsert(new String[]{"id"}, "INSERT INTO users (name) VALUES (?)",
                new Object[][]{{"bob"}, {"carol"}}).handle(new ColumnListHandler<>(1, ColumnHandler.longConverter));
        System.out.println("generated keys: " + key + ", " + keys);

        List<String> names = database.query("SELECT name FROM users ORDER BY id")
                .handle(new ColumnListHandler<>("name", ColumnHandler.stringConverter));
        System.out.println("names: " + names);

        JdbcTemplate jdbcTemplate = new JdbcTemplate(new DriverManagerDataSource(url, "sa", ""));
        // whereAllEquals binds keys.get(0) as the id parameter, giving SELECT name FROM users
        // WHERE id = ?.
        String name = new SpringJdbcSQLBuilder("SELECT name FROM users")
                .whereAllEquals(Map.entry("id", keys.get(0)))
                .build()
                .queryWith(jdbcTemplate)
                .handle(new ColumnHandler<>(1, ColumnHandler.stringConverter));
        System.out.println("name of key " + keys.get(0) + " through Spring: " + name);
    }
}

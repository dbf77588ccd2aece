/*
 * Checks Database against a fresh in-memory H2 table for each test. The checks cover connecting by
 * url and by DataSource, binding parameters in order (null included), and reading the first row or
 * every row through the column handlers. They also cover row counts from update and batchUpdate,
 * and generated keys from single and batch inserts. Transactions are checked by commit and
 * rollback, and every failing call must surface as UncheckedSQLException with the driver's
 * SQLException as its cause.
 */
package net.dongliu.dbutils.jdbc;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import net.dongliu.dbutils.exception.UncheckedSQLException;
import net.dongliu.dbutils.handlers.ColumnHandler;
import net.dongliu.dbutils.handlers.ColumnListHandler;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.dongliu.dbutils.handlers.ColumnHandler.intConverter;
import static net.dongliu.dbutils.handlers.ColumnHandler.longConverter;
import static net.dongliu.dbutils.handlers.ColumnHandler.objectConverter;
import static net.dongliu.dbutils.handlers.ColumnHandler.stringConverter;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseTest {
    private static final String INSERT = "INSERT INTO item (name, amount) VALUES (?, ?)";

    private String url;
    private Database database;

    @BeforeEach
    void setUp() {
        // A random database name per test keeps tests from seeing each other's rows, and
        // DB_CLOSE_DELAY=-1 keeps the table alive between connections.
        url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
        database = Database.create(url, "sa", "");
        database.update("CREATE TABLE item (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), amount INT)");
    }

    /**
     * Reads every name in insertion order, so tests can assert on the whole table in one step.
     */
    private List<String> names() {
        return database.query("SELECT name FROM item ORDER BY id")
                .handle(new ColumnListHandler<>("name", stringConverter));
    }

    @Test
    void connectsThroughUrlAndThroughDataSource() {
        database.update(INSERT, "a", 1);
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(url);
        dataSource.setUser("sa");
        // A second Database built from an H2 DataSource on the same url sees the row written
        // through the first, showing both factories reach the same database.
        List<String> names = Database.create(dataSource).query("SELECT name FROM item")
                .handle(new ColumnListHandler<>(1, stringConverter));
        assertEquals(List.of("a"), names);
    }

    @Test
    void queryBindsParametersInOrderWithNull() {
        // A null parameter is bound as SQL NULL, so row a has no amount and IS NULL finds it.
        database.update(INSERT, "a", null);
        database.update(INSERT, "b", 2);
        String name = database.query("SELECT name FROM item WHERE amount IS NULL AND name <> ?", "b")
                .handle(new ColumnHandler<>(1, stringConverter));
        assertEquals("a", name);
        // The objectConverter passes the null column value straight back rather than failing on
        // it.
        assertNull(database.query("SELECT amount FROM item WHERE name = ?", "a")
                .handle(new ColumnHandler<>("amount", objectConverter)));
    }

    @Test
    void columnHandlerReadsFirstRowOrNull() {
        database.update(INSERT, "a", 7);
        database.update(INSERT, "b", 8);
        String sql = "SELECT id, amount FROM item ORDER BY id";
        // ColumnHandler reads only the first row: index 2 and the label amount both give 7 from
        // row a. The stringConverter turns that same value into "7".
        assertEquals(7, database.query(sql).handle(new ColumnHandler<>(2, intConverter)));
        assertEquals(7, database.query(sql).handle(new ColumnHandler<>("amount", intConverter)));
        assertEquals(1L, database.query(sql).handle(new ColumnHandler<>("id", longConverter)));
        assertEquals("7", database.query(sql).handle(new ColumnHandler<>(2, stringConverter)));
        // With no matching row, ColumnHandler returns null instead of throwing.
        assertNull(database.query("SELECT id FROM item WHERE name = ?", "none")
                .handle(new ColumnHandler<>(1, longConverter)));
    }

    @Test
    void columnListHandlerReadsEveryRowOrNone() {
        database.update(INSERT, "a", 1);
        database.update(INSERT, "b", 2);
        assertEquals(List.of("a", "b"), names());
        // No row has amount above 5, so ColumnListHandler gives an empty list, not null.
        assertEquals(List.of(), database.query("SELECT amount FROM item WHERE amount > ?", 5)
                .handle(new ColumnListHandler<>(1, intConverter)));
    }

    @Test
    void updateAndBatchUpdateCountRows() {
        int[] counts = database.batchUpdate(INSERT, new Object[][]{{"a", 1}, {"b", 1}, {"c", 2}});
        // Each batch row inserts one row, so every count is 1.
        assertArrayEquals(new int[]{1, 1, 1}, counts);
        // Rows a and b have amount 1, so the update changes 2 rows and leaves c alone.
        assertEquals(2, database.update("UPDATE item SET amount = ? WHERE amount = ?", 3, 1));
    }

    @Test
    void insertReturnsGeneratedKeys() {
        ColumnHandler<Long> key = new ColumnHandler<>(1, longConverter);
        // The ids run 1, 2, 3 across the three insert forms, so a null key array and the no-key
        // overload still return the id column.
        assertEquals(1L, database.insert(new String[]{"id"}, INSERT, "a", 1).handle(key));
        assertEquals(2L, database.insert((String[]) null, INSERT, "b", 2).handle(key));
        assertEquals(3L, database.insert(INSERT, "c", 3).handle(key));
        List<Long> keys = database.batchInsert(new String[]{"id"}, INSERT, new Object[][]{{"d", 4}, {"e", 5}})
                .handle(new ColumnListHandler<>(1, longConverter));
        // The batch continues the sequence with ids 4 and 5, one per inner array.
        assertEquals(List.of(4L, 5L), keys);
        assertEquals(List.of("a", "b", "c", "d", "e"), names());
    }

    @Test
    void rollbackUndoesAndCommitKeeps() {
        database.startTransaction();
        database.update(INSERT, "a", 1);
        // the uncommitted row is seen only because the query shares the transaction's connection
        assertEquals(List.of("a"), names());
        // Rollback drops row a, so the table reads empty again.
        database.rollback();
        assertEquals(List.of(), names());

        database.startTransaction();
        // handle is needed here even though the key is ignored, because the insert runs only once
        // a handler is given; without it nothing would be committed.
        database.insert(INSERT, "b", 2).handle(new ColumnHandler<>(1, longConverter));
        database.commit();
        assertEquals(List.of("b"), names());
    }

    @Test
    void commitOrRollbackWithoutTransactionThrows() {
        // With no transaction started, commit and rollback each throw instead of doing nothing.
        assertThrows(UncheckedSQLException.class, database::commit);
        assertThrows(UncheckedSQLException.class, database::rollback);
    }

    @Test
    void badSqlThrowsUncheckedWithDriverException() {
        ColumnHandler<Object> handler = new ColumnHandler<>(1, objectConverter);
        // Each of the five statement kinds hits a missing table or column, so every one must fail.
        List<Runnable> calls = List.of(
                () -> database.query("SELECT nothing FROM missing").handle(handler),
                () -> database.update("UPDATE missing SET a = ?", 1),
                () -> database.batchUpdate("DELETE FROM missing", new Object[][]{{}}),
                () -> database.insert("INSERT INTO missing VALUES (?)", 1).handle(handler),
                () -> database.batchInsert(null, "INSERT INTO missing VALUES (?)", new Object[][]{{1}}).handle(handler));
        for (Runnable call : calls) {
            UncheckedSQLException e = assertThrows(UncheckedSQLException.class, call::run);
            assertInstanceOf(SQLException.class, e.getCause());
        }
        // None of the failing calls left a row behind.
        assertTrue(names().isEmpty());
    }
}

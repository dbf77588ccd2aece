/*
 * Closes a JDBC connection or statement when one is given; a null argument is skipped, and an
 * SQLException from close reaches the caller.
 */
package net.dongliu.dbutils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.annotation.Nullable;

public class Utils {

    public static void close(@Nullable Connection conn) throws SQLException {
        if (conn != null) {
            conn.close();
        }
    }

    public static void close(@Nullable Statement stmt) throws SQLException {
        if (stmt != null) {
            stmt.close();
        }
    }
}

package net.dongliu.dbutils.exception;

import java.sql.SQLException;

/**
 * Carries an SQLException, as its cause, out of calls that declare none.
 */
public class UncheckedSQLException extends RuntimeException {

    public UncheckedSQLException(SQLException cause) {
        super(cause);
    }

    public UncheckedSQLException(String message) {
        super(message);
    }
}

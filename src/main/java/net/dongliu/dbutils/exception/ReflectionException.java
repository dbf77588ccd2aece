/*
 * An unchecked exception built from either a message or a cause.
 */
package net.dongliu.dbutils.exception;

public class ReflectionException extends RuntimeException {

    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}

/*
 * Runtime field annotation giving an extra, case-insensitive column name that Bean maps to that
 * field's property.
 */
package net.dongliu.dbutils.handlers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * the column name
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {

    String name();
}

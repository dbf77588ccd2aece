/*
 * Names Object and the eight Java primitive types as constants.
 */
package net.dongliu.dbutils.internal.reflect;

public enum JavaType {
    Object,
    Boolean,
    Char,
    Byte,
    Short,
    Int,
    Long,
    Float,
    Double
}

/*
 * Describes a named, typed value that is read and written without a target instance. It offers a
 * boxed get/set plus one unboxed accessor pair per primitive type. canRead and canWrite report
 * which directions are allowed.
 */
package net.dongliu.dbutils.internal.reflect;

public interface StandaloneProperty {
    String name();

    Class<?> type();

    boolean canRead();

    boolean canWrite();

    Object get();

    void set(Object value);

    byte getByte();

    void setByte(byte value);

    short getShort();

    void setShort(short value);

    int getInt();

    void setInt(int value);

    long getLong();

    void setLong(long value);

    double getDouble();

    void setDouble(double value);

    float getFloat();

    void setFloat(float value);

    boolean getBoolean();

    void setBoolean(boolean value);

    char getChar();

    void setChar(char value);

}

/*
 * Gives read and write access to one static field through method handles built once at
 * construction. The field is made accessible first so that non-public fields can be unreflected. A
 * final field gets no setter, so canWrite is false and every set call fails inside setter(). The
 * boxed get and set adapt types through invoke, while each primitive accessor uses invokeExact and
 * so works only when the field's declared type is exactly that primitive.
 */
package net.dongliu.dbutils.internal.reflect;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Objects;

import javax.annotation.Nullable;

import static net.dongliu.dbutils.internal.Exceptions.sneakyThrow;

public class StaticField implements StandaloneProperty, FieldMixin {
    private final Field field;
    @Nullable
    private final MethodHandle getter;
    /**
     * Null exactly when the field is final; setter() turns that into an exception.
     */
    @Nullable
    private final MethodHandle setter;

    public StaticField(Field field) {
        Objects.requireNonNull(field);
        if (!Modifier.isStatic(field.getModifiers())) {
            throw new IllegalArgumentException("Field should be static");
        }
        this.field = field;
        // Must run before the unreflect calls; without it, unreflecting a non-public field from
        // this class's lookup fails with IllegalAccessException.
        field.setAccessible(true);

        this.getter = getGetter(field);
        this.setter = getSetter(field);
    }

    private MethodHandle getGetter(Field field) {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            return lookup.unreflectGetter(field);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Nullable
    private MethodHandle getSetter(Field field) {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        // A static final field cannot get a setter handle even after setAccessible, so this
        // returns null instead; construction still succeeds and the failure is left to setter().
        if (!Modifier.isFinal(field.getModifiers())) {
            try {
                return lookup.unreflectSetter(field);
            } catch (IllegalAccessException e) {
                throw sneakyThrow(e);
            }
        }
        return null;
    }

    @Override
    public Field getField() {
        return field;
    }

    @Override
    public String name() {
        return field.getName();
    }

    @Override
    public Class<?> type() {
        return field.getType();
    }

    public MethodHandle getter() {
        return getter;
    }

    public MethodHandle setter() {
        if (setter == null) {
            // Thrown undeclared, so set and every primitive setter surface an
            // IllegalAccessException when the field is final.
            throw sneakyThrow(new IllegalAccessException("Filed can not write"));
        }
        return setter;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return !Modifier.isFinal(field.getModifiers());
    }

    @Override
    public Object get() {
        try {
            // invoke adapts the handle's ()fieldType to ()Object, boxing a primitive value such as
            // int 5 into Integer 5.
            return getter().invoke();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void set(Object value) {
        try {
            // invoke casts or unboxes the argument to the field type: an Integer into an int field
            // works, while a String raises ClassCastException and null into a primitive field
            // raises NullPointerException.
            setter().invoke(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public byte getByte() {
        try {
            // invokeExact requires the call-site type ()byte to equal the handle's type, so this
            // works only for a byte field; an int field raises WrongMethodTypeException rather
            // than narrowing.
            return (byte) getter().invokeExact();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setByte(byte value) {
        try {
            // The call-site type is (byte)void, so only a field declared as byte matches; the same
            // exact-type rule holds for every primitive accessor below.
            setter().invokeExact(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public short getShort() {
        try {
            return (short) getter().invokeExact();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setShort(short value) {
        try {
            setter().invokeExact(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public int getInt() {
        try {
            return (int) getter().invokeExact();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setInt(int value) {
        try {
            setter().invokeExact(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public long getLong() {
        try {
            return (long) getter().invokeExact();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setLong(long value) {
        try {
            setter().invokeExact(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public double getDouble() {
        try {
            return (double) getter().invokeExact();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setDouble(double value) {
        try {
            setter().invokeExact(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public float getFloat() {
        try {
            return (float) getter().invokeExact();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setFloat(float value) {
        try {
            setter().invokeExact(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean getBoolean() {
        try {
            return (boolean) getter().invokeExact();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setBoolean(boolean value) {
        try {
            setter().invokeExact(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public char getChar() {
        try {
            return (char) getter().invokeExact();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void setChar(char value) {
        try {
            setter().invokeExact(value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
}

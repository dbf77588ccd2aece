/*
 * Wraps one static method in a method handle created at construction and invokes it with no
 * receiver. The call variants return the method's result, or null for a void method, while run
 * discards it. Invocation failures, including exceptions thrown by the method itself, are passed
 * on through sneakyThrow.
 */
package net.dongliu.dbutils.internal.reflect;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;

import static net.dongliu.dbutils.internal.Exceptions.sneakyThrow;

public class StaticMethod extends AbstractMethod {
    private final Method method;
    private final MethodHandle methodHandle;

    public StaticMethod(Method method) {
        Objects.requireNonNull(method);
        if (!Modifier.isStatic(method.getModifiers())) {
            throw new IllegalArgumentException("Method should be static");
        }
        this.method = method;
        // Made accessible before unreflect so that non-public static methods can still be turned
        // into a handle from this class's lookup.
        this.method.setAccessible(true);

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            this.methodHandle = lookup.unreflect(method);
        } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
        }
    }

    public String name() {
        return method.getName();
    }

    @Override
    public Method getMethod() {
        return method;
    }

    public Object call(Object... args) {
        if (method.getReturnType() == void.class) {
            run(args);
            return null;
        } else {
            try {
                // invokeWithArguments spreads the array over the parameters and boxes a primitive
                // result; an argument count the handle cannot accept raises
                // WrongMethodTypeException.
                return methodHandle.invokeWithArguments(args);
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }
    }

    public void run(Object... args) {
        try {
            methodHandle.invokeWithArguments(args);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public Object call() {
        if (method.getReturnType() == void.class) {
            run();
            return null;
        } else {
            try {
                // Passes no arguments, so it fits only a method without parameters; calling call()
                // with nothing picks this overload rather than the varargs one.
                return methodHandle.invoke();
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }
    }

    public void run() {
        try {
            methodHandle.invoke();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
}

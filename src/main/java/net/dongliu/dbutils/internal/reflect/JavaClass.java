/*
 * Wraps a Class object and turns its reflective members into this package's wrapper types:
 * constructors, instance and static fields, instance and static methods, and JavaBeans properties.
 * Member lookups use the getDeclared* calls, so they see only members declared directly on the
 * wrapped class. Property lookups go through Introspector, so they also include properties from
 * superclasses. Checked reflection exceptions are passed to sneakyThrow and thrown from methods
 * that declare none. The only state is the final wrapped class.
 */
package net.dongliu.dbutils.internal.reflect;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

import static net.dongliu.dbutils.internal.Exceptions.sneakyThrow;

@ThreadSafe
public class JavaClass<T> {
    private final Class<T> cls;

    private JavaClass(Class<T> cls) {
        this.cls = Objects.requireNonNull(cls);
    }


    @Nonnull
    public static <T> JavaClass<T> of(Class<T> cls) {
        return new JavaClass<>(Objects.requireNonNull(cls));
    }

    @Nonnull
    public static <T> JavaClass<T> of(String className) {
        try {
            // Class.forName loads and initializes the named class; the cast to Class<T> is
            // unchecked, so T is whatever the call site infers.
            return JavaClass.of((Class<T>) Class.forName(Objects.requireNonNull(className)));
        } catch (ClassNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    public boolean isPrivate() {
        return Modifier.isPrivate(cls.getModifiers());
    }

    public boolean isPublic() {
        return Modifier.isPublic(cls.getModifiers());
    }

    public boolean isProtected() {
        return Modifier.isProtected(cls.getModifiers());
    }

    public boolean isFinal() {
        return Modifier.isFinal(cls.getModifiers());
    }

    public boolean isAbstract() {
        return Modifier.isAbstract(cls.getModifiers());
    }

    @Nonnull
    public List<ClassConstructor<T>> getAllConstructors() {
        // getDeclaredConstructors is typed as Constructor<?>[], hence the unchecked cast; it
        // includes private constructors but none from superclasses.
        Constructor<T>[] constructors = (Constructor<T>[]) cls.getDeclaredConstructors();
        List<ClassConstructor<T>> list = new ArrayList<>(constructors.length);
        for (Constructor<T> constructor : constructors) {
            list.add(new ClassConstructor<>(constructor));
        }
        return list;
    }

    @Nonnull
    public List<InstanceField> getAllFields() {
        List<InstanceField> fields = new ArrayList<>(8);
        Field[] declaredFields = cls.getDeclaredFields();
        for (Field declaredField : declaredFields) {
            // Static fields go to getAllStaticFields instead; the two methods split
            // getDeclaredFields between them, so each declared field appears in exactly one list.
            if (Modifier.isStatic(declaredField.getModifiers())) {
                continue;
            }
            fields.add(new InstanceField(declaredField));
        }
        return fields;
    }

    @Nonnull
    public List<StaticField> getAllStaticFields() {
        List<StaticField> fields = new ArrayList<>(8);
        Field[] declaredFields = cls.getDeclaredFields();
        for (Field declaredField : declaredFields) {
            if (!Modifier.isStatic(declaredField.getModifiers())) {
                continue;
            }
            fields.add(new StaticField(declaredField));
        }
        return fields;
    }


    @Nonnull
    public List<InstanceMethod> getAllMethods() {
        List<InstanceMethod> methods = new ArrayList<>();
        Method[] declaredMethods = cls.getDeclaredMethods();
        for (Method declaredMethod : declaredMethods) {
            // Static methods are returned only by getAllStaticMethods; each declared method lands
            // in exactly one of the two lists.
            if (Modifier.isStatic(declaredMethod.getModifiers())) {
                continue;
            }

            methods.add(new InstanceMethod(declaredMethod));
        }
        return methods;
    }

    @Nonnull
    public List<StaticMethod> getAllStaticMethods() {
        List<StaticMethod> methods = new ArrayList<>();
        Method[] declaredMethods = cls.getDeclaredMethods();
        for (Method declaredMethod : declaredMethods) {
            if (!Modifier.isStatic(declaredMethod.getModifiers())) {
                continue;
            }

            methods.add(new StaticMethod(declaredMethod));
        }
        return methods;
    }

    @Nonnull
    public List<BeanProperty> getAllProperties() {
        BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(cls);
        } catch (IntrospectionException e) {
            throw sneakyThrow(e);
        }
        PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
        // Capacity is one less than the descriptor count because the "class" property is expected
        // to be dropped below; Math.max keeps it at 0 for an empty array.
        List<BeanProperty> list = new ArrayList<>(Math.max(pds.length - 1, 0));
        for (PropertyDescriptor pd : pds) {
            // Skips the read-only "class" property that comes from Object.getClass.
            if (pd.getName().equals("class")) {
                continue;
            }
            list.add(new BeanProperty(pd));
        }
        return list;
    }

    @Nonnull
    public InstanceMethod getMethod(String name, Class<?>... parameters) {
        Method method;
        try {
            // Only a method declared on this class with exactly these parameter types matches; an
            // inherited or absent one raises NoSuchMethodException.
            method = cls.getDeclaredMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        }
        return new InstanceMethod(method);
    }

    @Nonnull
    public StaticMethod getStaticMethod(String name, Class<?>... parameters) {
        Method method;
        try {
            // Any declared method with this signature is found; the StaticMethod constructor then
            // rejects a non-static one with IllegalArgumentException.
            method = cls.getDeclaredMethod(name, parameters);
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        }
        return new StaticMethod(method);
    }


    @Nonnull
    public ClassConstructor<T> getConstructor(Class<?>... parameters) {
        Constructor<?> method;
        try {
            // Needs an exact parameter-type match among declared constructors, private ones
            // included; passing no types selects the no-argument constructor.
            method = cls.getDeclaredConstructor(parameters);
        } catch (NoSuchMethodException e) {
            throw sneakyThrow(e);
        }
        return new ClassConstructor<>((Constructor<T>) method);
    }

    @Nonnull
    public InstanceField getField(String name) {
        Field field;
        try {
            field = cls.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw sneakyThrow(e);
        }
        return new InstanceField(field);
    }

    @Nonnull
    public BeanProperty getProperty(String name) {
        BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(cls);
        } catch (IntrospectionException e) {
            throw sneakyThrow(e);
        }
        // Unlike getAllProperties, this scan does not skip "class"; it returns the first
        // descriptor whose name matches exactly, case included.
        PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
        for (PropertyDescriptor pd : pds) {
            if (pd.getName().equals(name)) {
                return new BeanProperty(pd);
            }
        }
        throw sneakyThrow(new IntrospectionException("property with fullName:" + name + " not found"));
    }

    @Nonnull
    public StaticField getStaticField(String name) {
        Field field;
        try {
            // Finds any declared field by name; the StaticField constructor rejects one that is
            // not static.
            field = cls.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw sneakyThrow(e);
        }
        return new StaticField(field);
    }

    public String className() {
        // Gives the simple name without package, for example "JavaClass" for this class; fullName
        // gives the name with its package.
        return cls.getSimpleName();
    }

    public String packageName() {
        return cls.getPackage().getName();
    }

    public String fullName() {
        return cls.getName();
    }

    public Class<T> getCls() {
        return cls;
    }
}

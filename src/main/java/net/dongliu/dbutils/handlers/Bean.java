/*
 * Maps a class's writable members to lower-cased lookup names so values can be written into
 * instances by name. getBeanProperties serves these maps from a shared per-class cache and builds
 * missing ones with _getPropertyMap. That method wraps either a JavaBeans setter or a directly
 * written field behind the Property interface. Returned maps are unmodifiable, and the cache holds
 * classes weakly, so an entry can go once its class is no longer otherwise reachable.
 */
package net.dongliu.dbutils.handlers;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import net.dongliu.dbutils.exception.ReflectionException;

/**
 * get object's property infos.
 */
@ThreadSafe
class Bean {
    private static final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Keyed weakly by class; every access goes through rwLock because WeakHashMap is not
     * synchronized.
     */
    private static final WeakHashMap<Class<?>, Map<String, Property>> cache = new WeakHashMap<>();

    /**
     * get bean's property infos
     */
    @Nonnull
    static Map<String, Property> getBeanProperties(final Class<?> cls) {
        // Fast path: concurrent readers share the read lock and return a map that was already
        // built.
        rwLock.readLock().lock();
        try {
            final Map<String, Property> propertyMap = cache.get(cls);
            if (propertyMap != null) {
                return propertyMap;
            }
        } finally {
            rwLock.readLock().unlock();
        }

        // On a miss the map is built and stored under the exclusive write lock; the read lock is
        // released first because a ReentrantReadWriteLock cannot upgrade a held read lock to a
        // write lock.
        rwLock.writeLock().lock();
        try {
            // Wrapping keeps any caller from altering the map that other threads get from the
            // cache.
            final Map<String, Property> propertyMap = Collections.unmodifiableMap(_getPropertyMap(cls));
            cache.put(cls, propertyMap);
            return propertyMap;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    private static Map<String, Property> _getPropertyMap(final Class<?> cls) {
        final BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(cls);
        } catch (IntrospectionException e) {
            // Introspection failure surfaces as the unchecked ReflectionException.
            throw new ReflectionException(e);
        }

        final Map<String, Property> propertyMap = new HashMap<>();

        final PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
        for (PropertyDescriptor descriptor : descriptors) {
            final Method writeMethod = descriptor.getWriteMethod();
            // Only properties with a setter are kept, since Property only supports writing.
            if (writeMethod != null) {
                // Keys are lower-cased so lookups ignore case, e.g. setUserName gives property
                // userName under key username.
                final String name = descriptor.getName().toLowerCase();
                propertyMap.put(name, new DescriptorProperty(descriptor));
            }
        }

        // getDeclaredFields covers only fields declared in cls itself, not inherited ones, unlike
        // the introspected properties above.
        final Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            final String name = field.getName().toLowerCase();
            final Column column = field.getAnnotation(Column.class);
            final Property property = propertyMap.get(name);
            // A field whose name matches a setter property keeps the setter as its writer, and its
            // Column name is added as a second key, e.g. field userName with @Column(name =
            // "USER_NAME") makes both username and user_name point to the setter.
            if (property != null) {
                if (column != null) {
                    propertyMap.put(column.name().toLowerCase(), property);
                }
            } else {
                // Without a setter the field is written directly, so access checks are turned off
                // for private fields.
                field.setAccessible(true);
                final FieldProperty fieldProperty = new FieldProperty(field);
                propertyMap.put(name, fieldProperty);
                if (column != null) {
                    // A later put under the same key replaces the earlier entry.
                    propertyMap.put(column.name().toLowerCase(), fieldProperty);
                }
            }
        }
        return propertyMap;
    }


    /**
     * Uniform write handle over a setter or a field; getName returns the original-case name, not
     * the lower-cased map key.
     */
    interface Property {
        String getName();

        Class<?> getType();

        void setValue(Object instance, @Nullable Object value) throws IllegalAccessException, InvocationTargetException;
    }

    private static class DescriptorProperty implements Property {
        private final PropertyDescriptor descriptor;

        public DescriptorProperty(PropertyDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public String getName() {
            return descriptor.getName();
        }

        @Override
        public Class<?> getType() {
            return descriptor.getPropertyType();
        }

        @Override
        public void setValue(Object instance, @Nullable Object value) throws IllegalAccessException, InvocationTargetException {
            // Errors thrown by the setter itself arrive wrapped in InvocationTargetException.
            descriptor.getWriteMethod().invoke(instance, value);
        }

    }

    private static class FieldProperty implements Property {
        private final Field field;

        private FieldProperty(Field field) {
            this.field = field;
        }

        @Override
        public String getName() {
            return field.getName();
        }

        @Override
        public Class<?> getType() {
            return field.getType();
        }

        @Override
        public void setValue(Object instance, @Nullable Object value) throws IllegalAccessException {
            // Relies on setAccessible having been called when this property was built.
            field.set(instance, value);
        }
    }
}

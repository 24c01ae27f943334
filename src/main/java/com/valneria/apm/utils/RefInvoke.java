/*
 * Wraps Java reflection for reading and writing fields and for invoking methods on classes named
 * by string and loaded through Class.forName. Field helpers use getDeclaredField plus
 * setAccessible(true), so they reach private fields but only those declared on the named class
 * itself. Method helpers use getMethod, which finds public methods including inherited ones.
 * Static variants pass null as the target, and every lookup or access failure propagates to the
 * caller.
 */
package com.valneria.apm.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invoke Reflect of java
 */
public class RefInvoke {

    /**
     * Get field java reflect
     */
    public static Object getFieldObject(String className, Object obj, String fieldName)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {

        // Class.forName also initializes the class if needed, so its static initializers may run
        // here.
        Class<?> classtype = Class.forName(className);
        Field field = classtype.getDeclaredField(fieldName);
        field.setAccessible(true);
        // obj must be an instance of the named class; a null obj for an instance field throws
        // NullPointerException.
        Object objectinfo = field.get(obj);

        return objectinfo;
    }

    /**
     * Get method which is used a java reflect
     */
    public static Method getMethod(String className, String methodName, Class<?>[] paramTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        // getMethod finds public methods only, inherited ones included; paramTypes must match the
        // declared parameter types exactly, e.g. int.class rather than Integer.class.
        Class<?> classtype = Class.forName(className);
        Method method = classtype.getMethod(methodName, paramTypes);

        return method;
    }

    /**
     * Get static java reflect
     */
    public static Object getStaticFieldObject(String className, String fieldName)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {
        Class<?> classtype = Class.forName(className);
        Field field = classtype.getDeclaredField(fieldName);
        field.setAccessible(true);
        // The null target works only for static fields; an instance field throws
        // NullPointerException here.
        Object objectinfo = field.get(null);

        return objectinfo;
    }

    /**
     * Invoke static java reflect
     */
    public static Object invokeStaticMethod(String className, String methodName,
                                            Class<?>[] paramTypes, Object[] args)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> classtype = Class.forName(className);
        Method method = classtype.getMethod(methodName, paramTypes);
        // Exceptions thrown by the target arrive wrapped in InvocationTargetException; a primitive
        // result comes back boxed, and a void method yields null.
        Object returnobj = method.invoke(null, args);

        return returnobj;
    }

    /**
     * Invoke java reflect
     */
    public static Object invokeMethod(String className, String methodName,
                                      Object receiver, Class<?>[] paramTypes, Object[] args)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> classtype = Class.forName(className);
        Method method = classtype.getMethod(methodName, paramTypes);
        // receiver must be an instance of the class, or null for a static method; boxed args are
        // unboxed to primitive parameters as needed.
        Object objectinfo = method.invoke(receiver, args);

        return objectinfo;
    }

    /**
     * Invoke java reflect
     */
    public static Object invokeMethod(Class<?> clazz, String methodName,
                                      Object receiver, Class<?>[] paramTypes, Object[] args)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // Takes an already loaded Class, so there is no Class.forName step and no
        // ClassNotFoundException.
        Method method = clazz.getMethod(methodName, paramTypes);
        Object objectinfo = method.invoke(receiver, args);

        return objectinfo;
    }

    /**
     * Set field java reflect
     */
    public static void setFieldObject(String className, String fieldName,
                                      Object obj, Object value) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

        Class<?> obj_class = Class.forName(className);
        Field field = obj_class.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Primitive fields are unboxed from value; a value of the wrong type throws
        // IllegalArgumentException.
        field.set(obj, value);
    }

    /**
     * Set static java reflect
     */
    public static void setStaticFieldObject(String className, String fieldName,
                                            Object value) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class<?> obj_class = Class.forName(className);
        Field field = obj_class.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Even after setAccessible(true), a static final field rejects the write with
        // IllegalAccessException.
        field.set(null, value);
    }
}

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
    public static Object getFieldObject(String cl, Object obj, String fieldName)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {

        // getDeclaredField finds only fields declared on the named class itself, not inherited
        // ones; setAccessible lets private fields be read. obj must be an instance of that class.
        Class<?> classtype = Class.forName(cl);
        Field field = classtype.getDeclaredField(fieldName);
        field.setAccessible(true);
        Object objectinfo = field.get(obj);

        return objectinfo;
    }

    /**
     * Get method which is used a java reflect
     */
    public static Method getMethod(String cl, String methon, Class<?>[] pareclass)
            throws ClassNotFoundException, NoSuchMethodException {
        // getMethod finds public methods only, inherited ones included; pareclass must match the
        // declared parameter types exactly, e.g. int.class rather than Integer.class.
        Class<?> classtype = Class.forName(cl);
        Method method = classtype.getMethod(methon, pareclass);

        return method;
    }

    /**
     * Get static java reflect
     */
    public static Object getStaticFieldObject(String cl, String fieldName)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {
        Class<?> classtype = Class.forName(cl);
        Field field = classtype.getDeclaredField(fieldName);
        field.setAccessible(true);
        // The null receiver works only for static fields; an instance field throws
        // NullPointerException here.
        Object objectinfo = field.get(null);

        return objectinfo;
    }

    /**
     * Invoke static java reflect
     */
    public static Object invokeStaticMethod(String cl, String methon,
                                            Class<?>[] pareclass, Object[] obj)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> classtype = Class.forName(cl);
        Method method = classtype.getMethod(methon, pareclass);
        // Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
        Object returnobj = method.invoke(null, obj);

        return returnobj;
    }

    /**
     * Invoke java reflect
     */
    public static Object invokeMethod(String obj_cl, String methon,
                                      Object obj_cl_obj, Class<?>[] pareTyple, Object[] pareValue)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> classtype = Class.forName(obj_cl);
        Method method = classtype.getMethod(methon, pareTyple);
        Object objectinfo = method.invoke(obj_cl_obj, pareValue);

        return objectinfo;
    }

    /**
     * Invoke java reflect
     */
    public static Object invokeMethod(Class<?> obj_cl, String methon,
                                      Object obj_cl_obj, Class<?>[] pareTyple, Object[] pareValue)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // Same as the String overload, but skips the Class.forName lookup.
        Method method = obj_cl.getMethod(methon, pareTyple);
        Object objectinfo = method.invoke(obj_cl_obj, pareValue);

        return objectinfo;
    }

    /**
     * Set field java reflect
     */
    public static void setFieldObject(String cl_str, String fieldName,
                                      Object obj, Object obj_value) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

        Class<?> obj_class = Class.forName(cl_str);
        Field field = obj_class.getDeclaredField(fieldName);
        field.setAccessible(true);
        // Primitive fields are unboxed from obj_value; a value of the wrong type throws
        // IllegalArgumentException.
        field.set(obj, obj_value);
    }

    /**
     * Set static java reflect
     */
    public static void setStaticFieldObject(String cl_str, String obj_name,
                                            Object obj_value) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class<?> obj_class = Class.forName(cl_str);
        Field field = obj_class.getDeclaredField(obj_name);
        field.setAccessible(true);
        // A static final field still throws IllegalAccessException here, even after setAccessible.
        field.set(null, obj_value);
    }
}

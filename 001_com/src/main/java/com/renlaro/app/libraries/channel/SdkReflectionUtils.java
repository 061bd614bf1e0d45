/*
 * Reflection helpers for creating objects by class name and for reading, writing and finding
 * fields and methods, including non-public ones. findField and findMethod walk from an object's
 * runtime class up through its superclasses and return the first match with accessibility switched
 * on. getFieldValue and setFieldValue build on findField. The creation methods print failures and
 * return null, while the lookups throw.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 反射工具
 *
 */
public final class SdkReflectionUtils {

    /**
     * 通过无参构造方法创建对象
     */
    public static Object newInstance(String className) {
        // A null or empty class name returns null without trying to load anything.
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        Object obj = null;
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz == null) {
                return null;
            }
            obj = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 通过{@link Constructor#newInstance(Object...)}创建对象
     *
     * @param className      类名
     * @param parameterTypes 构造方法参数类型
     * @param initArgs       构造方法参数数据
     * @return Object or null
     */
    public static Object newInstanceWithArgs(String className, Class<?>[] parameterTypes, Object... initArgs) {
        Object obj = null;
        try {
            Class<?> clazz = Class.forName(className);
            // getConstructor finds only public constructors that match the exact parameter types.
            Constructor<?> constructor = clazz.getConstructor(parameterTypes);
            constructor.setAccessible(true);
            obj = constructor.newInstance(initArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 获取Field,自动向上查找父类
     */
    public static Field findField(Object object, String name) throws NoSuchFieldException {
        Class<?> clazz = object.getClass();
        // Searches superclasses but not interfaces. The first class declaring the name wins, so a
        // subclass field hides a superclass field of the same name.
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        // The message names the runtime class where the search started.
        throw new NoSuchFieldException("Field " + name + " not found in " + object.getClass());
    }

    /**
     * 获取Field的值
     */
    public static Object getFieldValue(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(object, fieldName);
        if (field == null) {
            return null;
        }
        return field.get(object);
    }

    /**
     * 设置Field的值
     */
    public static void setDeclaredFieldValue(Object object, Class<?> clazz, String fieldName, Object value) throws NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        // Looks only in the given class, not in its superclasses, unlike setFieldValue; clazz may
        // be a superclass of the object's type.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * 在Object里面找方法
     */
    public static Method findMethod(Object object, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            try {
                // Parameter types must match exactly, so a method taking Object is not found when
                // String.class is given.
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Method " + name +
                " with parameters " +
                Arrays.asList(parameterTypes) +
                " not found in " + object.getClass());
    }

    /**
     * 在Class里面找方法
     */
    public static Method findDeclaredMethod(Class clazz, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        try {
            // Searches only this class; the rethrown exception adds the name, the parameter list
            // and the class to the message.
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodException("Method " + name +
                    " with parameters " +
                    Arrays.asList(parameterTypes) +
                    " not found in " + clazz);
        }
    }


    public static void setFieldValue(Object clsInstance, String fieldName, Object value) throws
            NoSuchFieldException,
            IllegalAccessException {
        // Unlike setDeclaredFieldValue, the field may be declared on any superclass of the
        // instance's class.
        findField(clsInstance, fieldName).set(clsInstance, value);
    }

}

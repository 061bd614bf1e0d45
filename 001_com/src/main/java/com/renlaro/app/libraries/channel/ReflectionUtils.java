/*
 * Wraps Java reflection to build objects from class names, read and write fields, and look up
 * methods, including non-public ones. Field and method lookups start at the object's runtime class
 * and walk up through each superclass, then make the member accessible so the caller can use it
 * directly. The two construction helpers catch any exception, print it and return null. The lookup
 * helpers instead throw NoSuchFieldException or NoSuchMethodException.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 反射帮助类
 */
public final class ReflectionUtils {
    /**
     * 根据名字构建对象
     *
     * @param name 名字
     * @return 对象实例
     */
    public static Object newInstanceByName(String name) {
        // A null or empty name returns null before Class.forName is attempted.
        if (TextUtils.isEmpty(name)) return null;
        Object object = null;
        try {
            Class<?> clazz = Class.forName(name);
            if(clazz == null) return null;
            // Uses the no-argument constructor. If the class is missing, has no such constructor,
            // or the constructor throws, the stack trace is printed and null is returned.
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 根据名字构建对象，使用指定的构造参数
     *
     * @param name         对象名
     * @param orderTypes   构造方法中各参数的类型
     * @param orderedInits 构造方法中各正式参数对应的实际参数值
     * @return 实例
     */
    public static Object newInstanceWithArgs(String name, Class<?>[] orderTypes, Object... orderedInits) {
        Object object = null;
        try {
            Class<?> clazz = Class.forName(name);
            // getConstructor matches only public constructors whose declared parameter types equal
            // orderTypes exactly and in order.
            Constructor<?> constructor = clazz.getConstructor(orderTypes);
            constructor.setAccessible(true);
            // orderedInits must line up with orderTypes by position. A count or type mismatch, or
            // an exception from the constructor, ends in a printed stack trace and a null result.
            object = constructor.newInstance(orderedInits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Searches declared fields of any visibility, starting with the runtime class and moving up
     * each superclass, so a field in a subclass shadows one of the same name higher up. For
     * example, a field declared only in the parent of the object's class is found on the second
     * pass. A null object throws NullPointerException at getClass.
     */
    public static Field findField(Object object, String fieldName) throws NoSuchFieldException {
        Class<?> clazz = object.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        // Reached only after getSuperclass has returned null above Object, which means no class in
        // the chain declares the field.
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + object.getClass());
    }

    /**
     * 获取字段值
     *
     * @param object    类或者实例
     * @param fieldName 字段名
     * @return 值
     */
    public static Object getFieldValue(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(object, fieldName);
        if (field == null) return null;
        // The lookup uses object.getClass(), so the field must be declared somewhere in the
        // hierarchy of the instance's own class.
        return field.get(object);
    }

    /**
     * 设置字段值
     *
     * @param object    类或者实例
     * @param clazz     类
     * @param fieldName 字段名
     * @param value     值
     */
    public static void setDeclaredFieldValue(Object object, Class<?> clazz, String fieldName, Object value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Unlike setFieldValue, this looks only in clazz and not in its superclasses, so clazz
        // must be the declaring class. For a static field, Field.set ignores the object argument.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * Uses the same bottom-up walk as findField. parameterTypes must match the declared parameter
     * types exactly, so passing a supertype of a parameter will not find the method.
     */
    public static Method findMethod(Object object, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Class<?> clazz = object.getClass();

        while (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }

        throw new NoSuchMethodException("Method " + name + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + object.getClass());
    }

    /**
     * 获取方法
     *
     * @param clazz     类
     * @param name      名字
     * @param paramTyps 参数类型
     * @return 方法
     */
    public static Method findMethodInClass(Class clazz, String name, Class<?>[] paramTyps) throws NoSuchMethodException {
        try {
            // Searches only clazz itself, with no superclass walk. A miss is rethrown with a
            // message naming the method, its parameter types and the class.
            Method method = clazz.getDeclaredMethod(name, paramTyps);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            return method;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodException("Method " + name + " with parameters " + Arrays.asList(paramTyps) + " not found in " + clazz);
        }
    }

    /**
     * 设置字段值
     *
     * @param object    类或者实例
     * @param fieldName 字段名
     * @param value     值
     */
    public static void setFieldValue(Object object, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(object, fieldName);
        // Field.set unboxes wrapper values for primitive fields. A value of an incompatible type
        // raises the unchecked IllegalArgumentException.
        field.set(object, value);
    }
}

/*
 * Wraps Java reflection to call static and instance methods, construct objects, and read or write
 * fields by name. Most helpers catch every Throwable, pass it to LogFacade and return null or
 * false, so a null result can mean either a failure or a real null value. Argument types come from
 * the runtime classes of the arguments. getArgClasses maps them to primitives for the name-based
 * static call and the constructor, while invokeStatic and invokeInstance keep them as wrappers;
 * the WithTypes variants take explicit types. Field lookup climbs the superclass chain through
 * findField.
 */
package com.renlaro.app.libraries.channel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Maps each of the eight wrapper classes to its primitive. Any other class, including one that
     * is already primitive, is returned unchanged.
     */
    public static Class<?> getPrimitiveType(Class<?> clazz) {
        if (clazz.equals(Boolean.class)) {
            clazz = boolean.class;
        } else if (clazz.equals(Integer.class)) {
            clazz = int.class;
        } else if (clazz.equals(Float.class)) {
            clazz = float.class;
        } else if (clazz.equals(Double.class)) {
            clazz = double.class;
        } else if (clazz.equals(Short.class)) {
            clazz = short.class;
        } else if (clazz.equals(Long.class)) {
            clazz = long.class;
        } else if (clazz.equals(Byte.class)) {
            clazz = byte.class;
        } else if (clazz.equals(Character.class)) {
            clazz = char.class;
        }
        return clazz;
    }

    /**
     * Returns null for null or empty args, which getMethod and getDeclaredConstructor accept as no
     * parameters. A null element throws NullPointerException here, outside the callers' try
     * blocks.
     */
    private static Class<?>[] getArgClasses(Object... args) {
        Class<?>[] argClasses = null;

        if (args != null && args.length > 0) {
            argClasses = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                argClasses[i] = getPrimitiveType(args[i].getClass());
            }
        }

        return argClasses;
    }

    /**
     * 通过方法名调用静态方法
     */
    public static Object invokeStaticByName(String className, String methodName, Object... args) {
        // Because wrappers become primitives, an Integer argument matches only a method declared
        // with int, never one declared with Integer.
        Class<?>[] argClasses = getArgClasses(args);

        return invokeStaticByNameWithTypes(className, methodName, argClasses, args);
    }

    /**
     * 通过方法名调用静态方法，方法参数类型由使用者自己定义
     */
    public static Object invokeStaticByNameWithTypes(String className, String methodName, Class<?>[] argClasses,
        Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            // getMethod finds only public methods, inherited ones included. Invoking with a null
            // receiver works only for static methods; a non-static method throws here and the call
            // returns null.
            Object retObject = clazz.getMethod(methodName, argClasses).invoke(null, args);

            return retObject;
        } catch (Throwable e) {
            LogFacade.toLogString(e);
        }

        return null;
    }

    /**
     * 通过反射调用静态方法
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeStatic(Class clazz, String methodName, Object... args) {
        try {
            // Unlike invokeStaticByName, argument classes stay as wrappers, so a method declared
            // with int parameters is not found for an Integer argument. A null args array or
            // element throws inside the try and yields null.
            Class[] argsClass = new Class[args.length];
            for (int i = 0, j = args.length; i < j; i++) {
                argsClass[i] = args[i].getClass();
            }
            Method method = clazz.getMethod(methodName, argsClass);
            return (T)method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            LogFacade.warnObject(e);
        } catch (InvocationTargetException e) {
            // Logs the exception the target method threw rather than the reflective wrapper.
            LogFacade.warnObject(e.getCause());
        } catch (IllegalAccessException e) {
            LogFacade.warnObject(e);
        } catch (Throwable e) {
            LogFacade.errorObject(e);
        }
        return null;
    }

    /**
     * 通过反射调用实例方法
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstance(Object obj, String methodName, Object... args) {
        try {
            Class[] argsClass = new Class[args.length];
            for (int i = 0, j = args.length; i < j; i++) {
                argsClass[i] = args[i].getClass();
            }
            // Looks up public methods on the runtime class of obj. A null obj throws here and the
            // call returns null.
            Method method = obj.getClass().getMethod(methodName, argsClass);
            return (T)method.invoke(obj, args);
        } catch (NoSuchMethodException e) {
            LogFacade.warnObject(e);
        } catch (InvocationTargetException e) {
            LogFacade.warnObject(e.getCause());
        } catch (IllegalAccessException e) {
            LogFacade.warnObject(e);
        } catch (Throwable e) {
            LogFacade.errorObject(e);
        }
        return null;
    }

    /**
     * 通过反射调用实例方法
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceWithTypes(Object obj, String methodName, Class<?>[] argsClass,
        Object... args) {
        try {
            // argsClass must match the declared parameter types exactly, primitives included.
            Method method = obj.getClass().getMethod(methodName, argsClass);
            return (T)method.invoke(obj, args);
        } catch (NoSuchMethodException e) {
            LogFacade.warnObject(e);
        } catch (InvocationTargetException e) {
            LogFacade.warnObject(e.getCause());
        } catch (IllegalAccessException e) {
            LogFacade.warnObject(e);
        } catch (Throwable e) {
            LogFacade.errorObject(e);
        }
        return null;
    }

    /**
     * 通过反射调用构造方法（使用默认参数类型）
     */
    public static <T> T newInstance(Class<T> clazz, Object... args) {
        Class<?>[] argsClass = getArgClasses(args);

        return newInstanceWithTypes(clazz, argsClass, args);
    }

    /**
     * 通过反射调用构造方法（使用指定参数类型）
     */
    public static <T> T newInstanceWithTypes(Class<T> clazz, Class<?>[] argsClass, Object... args) {
        try {
            // getDeclaredConstructor sees only this class's own constructors, non-public ones
            // included, and setAccessible lets them be called.
            Constructor<T> constructor = clazz.getDeclaredConstructor(argsClass);
            constructor.setAccessible(true);

            T anInstance = constructor.newInstance(args);

            return anInstance;
        } catch (Throwable t) {
            LogFacade.toLogString(t);
        }

        return null;
    }

    /**
     * 通过反射获取方法（通过类名获取）
     */
    public static Method findMethodByName(String className, String name, Class<?>... params) {
        Method method = null;

        try {
            Class<?> clazz = Class.forName(className);

            method = findMethod(clazz, name, params);

        } catch (Throwable t) {
            LogFacade.toLogString(t);
        }

        return method;
    }

    /**
     * 通过反射获取方法（通过Class获取）
     */
    @SuppressWarnings("unchecked")
    public static Method findMethod(Class<?> clazz, String name, Class<?>... params) {
        Method method = null;
        Class cls = clazz;

        try {
            // getDeclaredMethod searches only methods declared by clazz itself, not inherited
            // ones, unlike findField.
            method = cls.getDeclaredMethod(name, params);
            // 类修饰符可能不是public类型
            method.setAccessible(true);
        } catch (Throwable t) {
            LogFacade.toLogString(t);
        }

        return method;
    }

    /**
     * 通过反射获取字段，会递归查找
     */
    public static Field findField(Class<?> clazz, String name) {
        Field field = null;

        try {
            // Tries the class's own fields first and, on any failure, recurses into the
            // superclass. E.g. for class C extends B with field x declared in B, the lookup fails
            // in C and succeeds in B.
            field = clazz.getDeclaredField(name);

            field.setAccessible(true);
        } catch (Throwable t) {
            Class<?> superClass = clazz == null ? null : clazz.getSuperclass();

            // Stops before Object or at a null class, logging the last failure and returning null.
            if (superClass == null || superClass == Object.class) {
                LogFacade.toLogString(t);
            } else {
                field = findField(superClass, name);
            }
        }

        return field;
    }

    /**
     * 按字段名依次查找并获取字段值，会递归查找
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValueByNames(Object instance, String... fieldNames) {
        try {
            Class<?> clazz = instance.getClass();

            // Names are tried in order and the first one that resolves wins. A null return means
            // either no name resolved or the field's value was null.
            for (String fieldName : fieldNames) {

                Field field = findField(clazz, fieldName);

                if (field != null) {
                    return (T)field.get(instance);
                }
            }
        } catch (Throwable e) {
            LogFacade.toLogString(e);
        }

        return null;
    }

    /**
     * 通过反射获取字段值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object instance, Field field) {
        try {
            if (field != null) {
                // A null field returns null without logging.
                field.setAccessible(true);
                return (T)field.get(instance);
            }
        } catch (Throwable e) {
            LogFacade.toLogString(e);
        }

        return null;
    }

    /**
     * 批量的通过反射设置字段值，
     */
    public static void setFieldValues(Object instance, Object... args) {

        // args holds name/value pairs: even indexes are field names and odd indexes are their
        // values.
        LogFacade.toLogString(args.length % 2 == 0);

        try {
            Class<?> clazz = instance.getClass();

            // Any exception stops the loop, leaving earlier pairs set and later ones untouched.
            // With an odd count, if the trailing name's field is found, args[i + 1] throws and the
            // loop ends the same way.
            for (int i = 0; i < args.length; i += 2) {

                Field field = findField(clazz, (String)args[i]);

                if (field != null) {
                    field.set(instance, args[i + 1]);
                }
            }
        } catch (Throwable e) {
            LogFacade.toLogString(e);
        }
    }

    /**
     * 通过反射设置字段值
     */
    public static boolean setFieldValue(Object instance, Field field, Object value) {
        boolean result = true;
        try {
            field.setAccessible(true);
            // Returns false on any failure, including a null field or a value of the wrong type.
            field.set(instance, value);
        } catch (Throwable e) {
            LogFacade.toLogString(e);
            result = false;
        }

        return result;
    }

    /**
     * 通过反射获取字段，会递归查找
     */
    public static Field findFieldByNames(Object instance, String... fieldNames) {
        try {
            Class<?> clazz = instance.getClass();

            for (String fieldName : fieldNames) {

                // Same ordered lookup as getFieldValueByNames, but returns the Field itself.
                Field field = findField(clazz, fieldName);

                if (field != null) {
                    return field;
                }
            }
        } catch (Throwable e) {
            LogFacade.toLogString(e);
        }

        return null;
    }
}

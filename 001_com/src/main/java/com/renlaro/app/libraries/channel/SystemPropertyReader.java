/*
 * Reads Android system properties by reflecting on android.os.SystemProperties.get(String). The
 * lazily created singleton resolves the method once in its constructor and stores it in a static
 * field. getProperty then invokes it and turns every failure into an empty string.
 */
package com.renlaro.app.libraries.channel;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    private static SystemPropertyReader instance = null;

    public static SystemPropertyReader getInstance() {
        if (instance == null) {
            synchronized (SystemPropertyReader.class) {
                if (instance == null) {
                    instance = new SystemPropertyReader();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "bld";

    private static Method getPropertyMethod;

    private SystemPropertyReader() {
        // Runs once, on the first getInstance. A null class or missing method leaves
        // getPropertyMethod null, and every later getProperty then returns "".
        getPropertyMethod = lookupGetMethod(loadClassSafely("android.os.SystemProperties"));
    }

    /**
     * 安全加载类
     */
    private Class loadClassSafely(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
            try {
                // Falls back to the system class loader when Class.forName fails, and returns null
                // if both fail.
                return ClassLoader.getSystemClassLoader().loadClass(clazz);
            } catch (ClassNotFoundException e1) {
                Log.e(TAG, e1.getMessage());
                return null;
            }
        }
    }

    /**
     * 查找系统配置类SystemProperties中的get方法
     */
    private Method lookupGetMethod(Class systemPropertiesClass) {
        Method method = null;
        if (systemPropertiesClass != null) {
            try {
                // 通过反射拿到SystemProperties的get() 方法
                method = systemPropertiesClass.getMethod("get", new Class[] {String.class});
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return method;
    }

    /**
     * 直接通过反射调用get()方法获取属性值并返回
     */
    public final String getProperty(String key) {
        if (key == null) {
            return "";
        }

        String v = null;
        try {
            v = (String)(getPropertyMethod != null ? getPropertyMethod.invoke(null, key) : null);
        } catch (Exception ignored) {
        }
        // An absent key, missing method, failed call or null value all give "", so callers cannot
        // tell an unset property from a failed read. Other values come back trimmed.
        return v != null ? v.trim() : "";
    }

}

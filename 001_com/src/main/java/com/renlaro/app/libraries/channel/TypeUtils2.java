package com.renlaro.app.libraries.channel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtils2 {

    /**
     * 获取当前类声明父类的泛型 获取类似 public class RecyclerAdapter<T, K extends ViewHolder> extends
     * BaseQuickAdapter<T, K> 的RecyclerAdapter中的父类BaseQuickAdapter 中声明的泛型T, K, 即获得T
     *
     * @param clazz 要解析的类
     * @return clazz类声明的父类声明的泛型T
     */
    public static <T> Class<T> getSuperTypeArgument(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        if (type == null || !(type instanceof ParameterizedType)) {
            return null;
        }
        Type[] types = ((ParameterizedType) type).getActualTypeArguments();
        if (types == null || types.length == 0) {
            return null;
        }
        return (Class<T>) types[0];
    }

    public static Type getTypeArgumentOf(Object object) {
        return resolveTypeArgument(object.getClass());
    }

    public static Type resolveTypeArgument(Type type) {
        if (type instanceof Class<?>) {
            Class<?> custom = (Class<?>) type;
            Type[] types = custom.getGenericInterfaces();
            if (types == null || types.length == 0) {
                return resolveTypeArgument(custom.getSuperclass());
            }
            // a raw interface (ResultCallbackAdapter's) has no argument: its data is any Object
            if (!(types[0] instanceof ParameterizedType)) {
                return Object.class;
            }
            Type[] arguments = ((ParameterizedType) types[0]).getActualTypeArguments();
            if (arguments == null || arguments.length == 0) {
                return null;
            }
            return arguments[0];
        }
        return null;
    }

}

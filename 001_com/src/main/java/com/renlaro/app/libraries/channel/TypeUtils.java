/*
 * Reads the first type argument of a class's direct generic superclass and can create an instance
 * of it through its no-argument constructor. For class Foo extends Base<Bar>,
 * getSuperTypeArgument(Foo.class) gives Bar.class.
 */
package com.renlaro.app.libraries.channel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtils {
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getSuperTypeArgument(Class<?> cls) {

        Type superclass = cls.getGenericSuperclass();
        // A raw or non-generic superclass yields null, and newSuperTypeInstance then returns null
        // too.
        if (!(superclass instanceof ParameterizedType)) {
            return null;
        }
        Type[] typeArguments = ((ParameterizedType) superclass).getActualTypeArguments();
        if (typeArguments.length == 0) {
            return null;
        }
        return (Class<T>) typeArguments[0];
    }

    @SuppressWarnings("unchecked")
    public static <T> T newSuperTypeInstance(Class<?> cls) {
        try {
            Class<T> tClass = getSuperTypeArgument(cls);
            if (tClass == null) {
                return null;
            }
            // Failures such as a missing or inaccessible no-argument constructor are rethrown
            // wrapped in RuntimeException.
            return tClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

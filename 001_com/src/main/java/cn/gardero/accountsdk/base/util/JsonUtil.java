package cn.gardero.accountsdk.base.util;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON for the SDK's models: only fields marked {@link Expose} are read and written, each under
 * its {@link SerializedName} (or its own name). Numbers, booleans, strings, lists and nested models
 * are supported; a value that does not fit leaves the field as it was.
 */
public class JsonUtil {

    public static JSONObject parseObject(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> T fromJson(String text, Class<T> clazz) {
        return fromJson(parseObject(text), clazz);
    }

    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : exposedFields(clazz)) {
                String key = keyOf(field);
                if (json.has(key) && !json.isNull(key)) {
                    Object value = readValue(json.get(key), field.getType(), field.getGenericType());
                    if (value != null) {
                        field.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJsonObject(Object bean) {
        JSONObject json = new JSONObject();
        if (bean == null) {
            return json;
        }
        try {
            for (Field field : exposedFields(bean.getClass())) {
                Object value = field.get(bean);
                if (value != null) {
                    json.put(keyOf(field), writeValue(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static List<Field> exposedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String keyOf(Field field) {
        SerializedName name = field.getAnnotation(SerializedName.class);
        return name != null ? name.value() : field.getName();
    }

    private static Object readValue(Object raw, Class<?> type, Type genericType) {
        if (type == String.class) {
            return String.valueOf(raw);
        }
        if (raw instanceof Number) {
            Number n = (Number) raw;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
        }
        if ((type == boolean.class || type == Boolean.class) && raw instanceof Boolean) {
            return raw;
        }
        if (List.class.isAssignableFrom(type) && raw instanceof JSONArray) {
            Class<?> itemType = Object.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            JSONArray array = (JSONArray) raw;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                list.add(item instanceof JSONObject && itemType != Object.class
                        ? fromJson((JSONObject) item, itemType) : readValue(item, itemType, itemType));
            }
            return list;
        }
        if (raw instanceof JSONObject && !type.isInstance(raw)) {
            return fromJson((JSONObject) raw, type);
        }
        return type.isInstance(raw) ? raw : null;
    }

    private static Object writeValue(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(item == null ? JSONObject.NULL : writeValue(item));
            }
            return array;
        }
        return toJsonObject(value);
    }
}

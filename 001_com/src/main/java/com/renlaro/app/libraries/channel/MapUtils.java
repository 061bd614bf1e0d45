/*
 * Null-tolerant helpers for reading loosely typed maps. mapToString formats a map like the
 * standard map toString but expands array values element by element. The getX readers return a
 * typed value for a key, converting numbers and parsing strings where they can, and fall back to a
 * default when the map is null, the key is missing, or the value cannot be converted.
 */
package com.renlaro.app.libraries.channel;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class MapUtils {

    public static String mapToString(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }

        // An empty map returns "{}" here, before the loop, so the loop always has at least one
        // entry to read.
        Iterator<? extends Map.Entry<?, ?>> it = map.entrySet().iterator();
        if (!it.hasNext())
            return "{}";

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (; ; ) {
            Map.Entry<?, ?> e = it.next();
            Object key = e.getKey();
            Object value = e.getValue();

            String valueStr;
            // A map that contains itself prints "(this Map)" instead of recursing forever.
            if (value == map) {
                valueStr = "(this Map)";
            } else if (value instanceof int[]) {
                valueStr = Arrays.toString((int[]) value);
            } else if (value instanceof long[]) {
                valueStr = Arrays.toString((long[]) value);
            } else if (value instanceof short[]) {
                valueStr = Arrays.toString((short[]) value);
            } else if (value instanceof char[]) {
                valueStr = Arrays.toString((char[]) value);
            } else if (value instanceof float[]) {
                valueStr = Arrays.toString((float[]) value);
            } else if (value instanceof double[]) {
                valueStr = Arrays.toString((double[]) value);
            } else if (value instanceof byte[]) {
                valueStr = Arrays.toString((byte[]) value);
            } else if (value instanceof Object[]) {
                // Object arrays are expanded one level only; a nested array inside one prints as
                // its default identity string.
                valueStr = Arrays.toString((Object[]) value);
            } else {
                valueStr = String.valueOf(value);
            }

            String keyStr = key == map ? "(this Map)" : String.valueOf(key);

            sb.append(keyStr)
                .append('=')
                .append(valueStr);
            // When the iterator runs out, the closing brace is appended and the string returned;
            // otherwise ", " precedes the next entry. Example: {a=[1, 2], b=x}.
            if (!it.hasNext()) {
                return sb.append('}').toString();
            }
            sb.append(',')
                .append(' ');
        }
    }

    public static String getString(Map map, String key) {
        return getString(map, key, null);
    }

    public static String getString(Map map, String key, String defaultValue) {

        String result = defaultValue;

        if (map != null) {
            Object obj = map.get(key);

            // Non-string values go through toString, so an Integer 5 comes back as "5"; only a
            // missing or null value yields the default.
            if (obj != null) {
                if (obj instanceof String) {
                    result = (String)obj;
                } else {
                    result = obj.toString();
                }
            }
        }

        return result;
    }

    public static int getInt(Map map, String key) {
        return getInt(map, key, 0);
    }

    public static int getInt(Map map, String key, int defaultValue) {

        int result = defaultValue;

        if (map != null) {

            Object value = map.get(key);

            // Numbers are narrowed with intValue, which truncates: a Double 3.9 gives 3, and a
            // Long beyond int range wraps.
            if (value instanceof Number) {

                result = ((Number)value).intValue();

            } else if (value instanceof String) {

                String strValue = (String)value;
                if (!android.text.TextUtils.isEmpty(strValue)) {
                    try {
                        // Strings must be plain integers: "12" gives 12, while "12.5" or "abc"
                        // throws and leaves the default. Values of any other type also keep the
                        // default.
                        result = Integer.parseInt(strValue);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return result;
    }

    public static long getLong(Map map, String key) {
        return getLong(map, key, 0l);
    }

    public static long getLong(Map map, String key, long defaultValue) {

        long result = defaultValue;
        if (map != null) {

            Object value = map.get(key);

            if (value instanceof Number) {

                result = ((Number) value).longValue();

            } else if (value instanceof String) {

                String strValue = (String) value;

                if (!android.text.TextUtils.isEmpty(strValue)) {
                    try {
                        // Same rules as getInt, but parsing and narrowing are to long.
                        result = Long.parseLong(strValue);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return result;
    }

    public static float getFloat(Map map, String key) {
        // The int literal 0 widens to 0f as the default.
        return getFloat(map, key, 0);
    }

    public static float getFloat(Map map, String key, float defaultValue) {
        float result = defaultValue;
        if (map != null) {

            Object value = map.get(key);

            if (value instanceof Number) {

                result = ((Number) value).floatValue();

            } else if (value instanceof String) {

                String strValue = (String) value;

                if (!android.text.TextUtils.isEmpty(strValue)) {
                    try {
                        result = Float.parseFloat(strValue);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return result;
    }

    public static boolean getBoolean(Map map, String key) {
        return getBoolean(map, key, false);
    }

    public static boolean getBoolean(Map map, String key, boolean defaultValue) {

        boolean result = defaultValue;

        if (map != null) {

            Object obj = map.get(key);

            if (obj instanceof Boolean) {
                result = (Boolean)obj;
            } else if (obj instanceof String) {
                String str = (String)obj;
                // Strings are matched ignoring case, so "TRUE" gives true; any other text, such as
                // "1" or "yes", keeps the default.
                if ("true".equals(str.toLowerCase())) {
                    result = true;
                } else if ("false".equals(str.toLowerCase())) {
                    result = false;
                }
            }
        }

        return result;
    }

    public static Object getValue(Map map, String key) {
        if (map != null) {
            return map.get(key);
        }
        return null;
    }

    public static <T> T getValueAs(Map map, String key, Class<T> clazz) {
        Object obj = getValue(map, key);
        // Returns null when the map is null, the key is absent, or the value is not an instance of
        // clazz, so the cast below is only reached for a matching type.
        if (obj != null && clazz.isInstance(obj)) {
            return (T)obj;
        }
        return null;
    }
}

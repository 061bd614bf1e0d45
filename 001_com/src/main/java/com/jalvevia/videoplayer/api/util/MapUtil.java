/*
 * Typed reads from a String-to-Object map that never throw for a null map, a missing key or a
 * value of the wrong type: each getter converts what it can and otherwise returns the caller's
 * default, with 0, 0F, false or null when none is given.
 */
package com.jalvevia.videoplayer.api.util;

import android.text.TextUtils;

import java.util.Map;

public class MapUtil {

    /**
     * Also true for a key mapped to null, while the getters below return their default for such a
     * key; a null or empty key always gives false.
     */
    public static boolean contains(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            return false;
        }
        return map.containsKey(key);
    }

    public static String getString(Map<String, Object> map, String key) {
        return getString(map, key, null);
    }

    public static String getString(Map<String, Object> map, String key, String defValue) {
        if (map != null) {
            Object o = map.get(key);
            if (o != null) {
                // Any non-String value is turned into text with toString, so an Integer 5 gives
                // "5".
                return o instanceof String ? (String) o : o.toString();
            }
        }
        return defValue;
    }

    public static int getInt(Map<String, Object> map, String key) {
        return getInt(map, key, 0);
    }

    public static int getInt(Map<String, Object> map, String key, int defValue) {
        int result = defValue;
        if (map != null) {
            Object o = map.get(key);
            // A Number is narrowed with intValue, so 3.9 gives 3 and a Long above the int range
            // wraps; a String must parse as a whole integer, so "12" gives 12 while "1.5" or " 7"
            // keeps the default.
            if (o instanceof Number) {
                result = ((Number) o).intValue();
            } else if (o instanceof String) {
                String value = (String) o;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        result = Integer.parseInt(value);
                    } catch (Exception e) {
                        // keep the default value
                    }
                }
            }
        }
        return result;
    }

    public static long getLong(Map<String, Object> map, String key) {
        return getLong(map, key, 0);
    }

    public static long getLong(Map<String, Object> map, String key, long defValue) {
        long result = defValue;
        if (map != null) {
            Object o = map.get(key);
            // Same rules as getInt but with long range; a String like "2.0" fails Long.parseLong
            // and keeps the default.
            if (o instanceof Number) {
                result = ((Number) o).longValue();
            } else if (o instanceof String) {
                String value = (String) o;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        result = Long.parseLong(value);
                    } catch (Exception e) {
                        // keep the default value
                    }
                }
            }
        }
        return result;
    }

    public static float getFloat(Map<String, Object> map, String key) {
        return getFloat(map, key, 0F);
    }

    public static float getFloat(Map<String, Object> map, String key, float defValue) {
        float result = defValue;
        if (map != null) {
            Object o = map.get(key);
            // Float.parseFloat accepts decimal text such as "1.5"; any other type, Boolean
            // included, keeps the default.
            if (o instanceof Number) {
                result = ((Number) o).floatValue();
            } else if (o instanceof String) {
                String value = (String) o;
                if (!TextUtils.isEmpty(value)) {
                    try {
                        result = Float.parseFloat(value);
                    } catch (Exception e) {
                        // keep the default value
                    }
                }
            }
        }
        return result;
    }

    public static boolean getBoolean(Map<String, Object> map, String key) {
        return getBoolean(map, key, false);
    }

    public static boolean getBoolean(Map<String, Object> map, String key, boolean defValue) {
        boolean result = defValue;
        if (map != null) {
            Object o = map.get(key);
            // Only a Boolean or the text true or false in any letter case is read; "1", "yes" or a
            // Number 1 leave the default in place.
            if (o instanceof Boolean) {
                result = (Boolean) o;
            } else if (o instanceof String) {
                String value = (String) o;
                if ("true".equals(value.toLowerCase())) {
                    result = true;
                } else if ("false".equals(value.toLowerCase())) {
                    result = false;
                }
            }
        }
        return result;
    }

    public static Object getObject(Map<String, Object> map, String key) {
        return map != null ? map.get(key) : null;
    }

}

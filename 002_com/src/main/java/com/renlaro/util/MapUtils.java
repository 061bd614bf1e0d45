/*
 * Reads typed values from untyped maps, turning a null map, a missing key or an unusable value
 * into the caller's default. Numbers are converted directly, strings are parsed, and the
 * two-argument overloads default to 0, false or null.
 */
package com.renlaro.util;

import android.text.TextUtils;

import java.util.Map;

public class MapUtils {

  public static float getFloat(Map map, String key, float defaultValue) {
    if (map == null) {
      return defaultValue;
    }
    Object value = map.get(key);
    // Any Number is narrowed, e.g. a Double 2.9 read by getInt gives 2.
    if (value instanceof Number) {
      return ((Number) value).floatValue();
    }
    if (value instanceof String) {
      String text = (String) value;
      if (!TextUtils.isEmpty(text)) {
        try {
          // Text that cannot be parsed, such as "abc", leaves the default in place.
          defaultValue = Float.parseFloat(text);
        } catch (Exception e) {}
      }
    }
    return defaultValue;
  }

  public static int getInt(Map map, String key, int defaultValue) {
    if (map == null) {
      return defaultValue;
    }
    Object value = map.get(key);
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    if (value instanceof String) {
      String text = (String) value;
      if (!TextUtils.isEmpty(text)) {
        try {
          defaultValue = Integer.parseInt(text);
        } catch (Exception e) {}
      }
    }
    return defaultValue;
  }

  public static long getLong(Map map, String key, long defaultValue) {
    if (map == null) {
      return defaultValue;
    }
    Object value = map.get(key);
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    if (value instanceof String) {
      String text = (String) value;
      if (!TextUtils.isEmpty(text)) {
        try {
          defaultValue = Long.parseLong(text);
        } catch (Exception e) {}
      }
    }
    return defaultValue;
  }

  public static String getString(Map map, String key) {
    return getString(map, key, null);
  }

  public static String getString(Map map, String key, String defaultValue) {
    if (map == null) {
      return defaultValue;
    }
    Object value = map.get(key);
    if (value == null) {
      return defaultValue;
    }
    // Values that are not strings are turned into text, e.g. an Integer 5 becomes "5".
    return value instanceof String ? (String) value : value.toString();
  }

  public static boolean getBoolean(Map map, String key, boolean defaultValue) {
    if (map == null) {
      return defaultValue;
    }
    Object value = map.get(key);
    if (value instanceof Boolean) {
      return (boolean) value;
    }
    if (value instanceof String) {
      String text = (String) value;
      // Matching ignores case, so "TRUE" gives true, while text such as "yes" falls through to the
      // default.
      if ("true".equals(text.toLowerCase())) {
        return true;
      }
      if ("false".equals(text.toLowerCase())) {
        return false;
      }
    }
    return defaultValue;
  }

  public static int getInt(Map map, String key) {
    return getInt(map, key, 0);
  }

  public static long getLong(Map map, String key) {
    return getLong(map, key, 0);
  }

  public static float getFloat(Map map, String key) {
    return getFloat(map, key, 0f);
  }

  public static boolean getBoolean(Map map, String key) {
    return getBoolean(map, key, false);
  }

  public static Object getObject(Map map, String key) {
    if (map == null) {
      return null;
    }
    return map.get(key);
  }

}

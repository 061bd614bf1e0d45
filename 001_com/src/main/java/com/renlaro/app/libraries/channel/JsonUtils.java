/*
 * Wrappers around fastjson for parsing text into objects or lists, serializing values, and copying
 * between JSONObject and Android Bundle. The parse methods return null for empty text or on any
 * parse exception, which is logged as an error. Several short methods are aliases for parseObject,
 * parseArray, toJsonObject and toJsonString.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Set;

public class JsonUtils {

    public static <T> T parseObject(String text, Class<T> clazz) {
        // Null or empty text returns null without calling the parser.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return JSON.parseObject(text, clazz);
        } catch (Exception e) {
            LogFacade.errorObject(e);
            return null;
        }
    }

    public static <T> T fromJson(String text, Class<T> clazz) {
        return parseObject(text, clazz);
    }

    public static <T> T parse(String text, Class<T> clazz) {
        return parseObject(text, clazz);
    }

    public static <T> List<T> parseList(String text, Class<T> clazz) {
        return parseArray(text, clazz);
    }

    public static JSONObject bundleToJson(Bundle bundle) {
        return toJsonObject(bundle);
    }

    public static <T> T parseObject(String text, TypeReference<T> typeReference) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return JSON.parseObject(text, typeReference);
        } catch (Exception e) {
            LogFacade.errorObject(e);
            return null;
        }
    }

    /**
     * Same null-on-empty and null-on-failure rules as parseObject, producing a list of clazz
     * instances.
     */
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return JSON.parseArray(text, clazz);
        } catch (Exception e) {
            LogFacade.errorObject(e);
            return null;
        }
    }

    public static String toJson(Object value) {
        return toJsonString(value);
    }

    public static String toJsonString(Object value) {
        // JSON values serialize themselves, and CharSequence and Number values go through toString
        // without quoting, so the String abc comes back as abc rather than as a quoted JSON
        // string. Everything else goes through JSON.toJSONString.
        if (value == null) {
            return null;
        }
        if (value instanceof JSON) {
            return ((JSON) value).toJSONString();
        }
        if (value instanceof CharSequence || value instanceof Number) {
            return value.toString();
        }
        return JSON.toJSONString(value);
    }

    public static Bundle toBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Set<String> keys = json.keySet();
        // Every value is stored as a string via getString, so nested objects and arrays become
        // their JSON text and numbers become their decimal text.
        for (String key : keys) {
            String value = json.getString(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    public static JSONObject toJsonObject(Bundle bundle) {
        // Returns null for a null or empty bundle, and also when every entry was skipped.
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        JSONObject jo = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            // Nested Bundles and null values are dropped; all other values are put unchanged.
            if (value instanceof Bundle) {
                continue;
            }
            if (value == null) {
                continue;
            }
            jo.put(key, value);
        }
        return jo.size() > 0 ? jo : null;
    }

    public static boolean isValidJson(String s) {
        // Validity means only that JSONObject.parse did not throw.
        try {
            JSONObject.parse(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

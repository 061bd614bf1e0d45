/*
 * Wraps fastjson parsing and serialization so callers get null instead of an exception: empty
 * input and any parse or serialization failure return null, with the exception logged through
 * ImLog under the JSONUtil tag.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * json工具类
 */
public class JsonConverter {
    public static final String TAG = "JSONUtil";

    public static <T> T parseObject(String str, Class<T> clazz) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            return JSON.parseObject(str, clazz);
        } catch (Exception e) {
            ImLog.error(TAG, e);
        }

        return null;
    }

    /**
     * Takes a TypeReference for generic targets, e.g. new TypeReference<Map<String, List<Long>>>()
     * {}, which a plain Class cannot express.
     */
    public static <T> T parseObjectByReference(String json, TypeReference<T> typeReference) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return JSON.parseObject(json, typeReference);
        } catch (Exception e) {
            ImLog.error(TAG, e);
        }

        return null;
    }

    public static <T> List<T> parseArray(String str, Class<T> clazz) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            return JSON.parseArray(str, clazz);
        } catch (Exception e) {
            ImLog.error(TAG, e);
        }

        return null;
    }

    public static String toJson(Object obj) {
        // Null input gives null without calling fastjson; a serialization failure also ends as
        // null.
        if (null == obj) {
            return null;
        }
        String jsonString = null;
        try {
            jsonString = JSON.toJSONString(obj);
        } catch (Exception e) {
            ImLog.error(TAG, e);
        }
        return jsonString;
    }

}

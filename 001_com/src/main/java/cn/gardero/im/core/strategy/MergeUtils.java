/*
 * Applies incoming extension entries to stored extension data according to a MergeType. REPLACE
 * clears the target and copies every entry, MERGE overwrites matching keys, DELETE removes the
 * keys present in the extension, and any other type leaves the target as it was. parseAndMerge
 * first turns the stored JSON string into an object; mergeInto and mergeMaps change their target
 * in place and return it.
 */
package cn.gardero.im.core.strategy;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class MergeUtils {

    /**
     * A null or empty stored string starts from an empty JSONObject.
     */
    public static JSONObject parseAndMerge(String dbExtension, Map<String, Object> extension, MergeType mergeType) {
        JSONObject dbJsonObject;
        if (!TextUtils.isEmpty(dbExtension)) {
            dbJsonObject = JSON.parseObject(dbExtension);
        } else {
            dbJsonObject = new JSONObject();
        }
        return mergeInto(dbJsonObject, extension, mergeType);
    }

    public static JSONObject mergeInto(JSONObject dbJsonObject, Map<String, Object> extension, MergeType mergeType) {
        // Example with stored {a:1,b:2} and extension {b:3}: REPLACE gives {b:3}, MERGE gives
        // {a:1,b:3}, DELETE gives {a:1}, where only keys matter and values are ignored.
        if (mergeType == MergeType.REPLACE) {
            dbJsonObject.clear();
            dbJsonObject.putAll(extension);
        } else {
            // With a null extension every type other than REPLACE returns the target unchanged.
            if (extension != null) {
                for (Map.Entry<String, Object> entry : extension.entrySet()) {
                    if (mergeType == MergeType.MERGE) {
                        dbJsonObject.put(entry.getKey(), entry.getValue());
                    } else if (mergeType == MergeType.DELETE) {
                        dbJsonObject.remove(entry.getKey());
                    }
                }
            }
        }
        return dbJsonObject;
    }


    /**
     * Same rules as mergeInto for a plain Map, which is mutated and returned.
     */
    public static Map<String, Object> mergeMaps(Map<String, Object> dbJsonObject, Map<String, Object> extension, MergeType mergeType) {
        if (mergeType == MergeType.REPLACE) {
            dbJsonObject.clear();
            dbJsonObject.putAll(extension);
        } else {
            if (extension != null) {
                for (Map.Entry<String, Object> entry : extension.entrySet()) {
                    if (mergeType == MergeType.MERGE) {
                        dbJsonObject.put(entry.getKey(), entry.getValue());
                    } else if (mergeType == MergeType.DELETE) {
                        dbJsonObject.remove(entry.getKey());
                    }
                }
            }
        }
        return dbJsonObject;
    }
}

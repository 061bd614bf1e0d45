/*
 * Holds one package-wide static string map, a plain unsynchronized HashMap.
 */
package com.renlaro.app.libraries.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数缓存
 */
class ParamCache {

    static Map<String, String> entries = new HashMap<String, String>();

    private ParamCache() {
    }
}

/*
 * Fluent builder that collects key/value pairs into a HashMap; getMap returns that same map, so
 * later put calls still change it.
 */
package com.renlaro.app.libraries.channel;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final HashMap<String, Object> map;

    private MapBuilder() {
        map = new HashMap<>();
    }

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public MapBuilder put(String key, Object value) {
        map.put(key, value);
        return this;
    }

    public Map<String, Object> getMap() {
        return map;
    }

}

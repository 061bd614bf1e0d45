/*
 * Chained put calls fill one HashMap, and build hands back that same map, not a copy, so puts made
 * after build still change it.
 */
package com.jalvevia.videoplayer.api.util;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final HashMap<String, Object> mMap = new HashMap<>();

    public MapBuilder put(String name, Object p) {
        mMap.put(name, p);
        return this;
    }

    public Map<String, Object> build() {
        return mMap;
    }

}

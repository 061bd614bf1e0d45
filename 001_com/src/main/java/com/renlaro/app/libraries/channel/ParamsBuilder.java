/*
 * Collects key/value pairs in a HashMap through chained put calls; getParams returns that same
 * map, not a copy.
 */
package com.renlaro.app.libraries.channel;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
    private final HashMap<String, Object> params;

    public ParamsBuilder() {
        params = new HashMap<>();
    }

    public ParamsBuilder put(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }
}

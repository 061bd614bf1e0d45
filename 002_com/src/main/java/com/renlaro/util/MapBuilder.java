/*
 * Collects key-value pairs through chained put calls; getValues returns the builder's own map, not
 * a copy.
 */
package com.renlaro.util;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
  private final HashMap<String, Object> values = new HashMap();

  public MapBuilder() {
  }

  public MapBuilder put(String key, Object value) {
    this.values.put(key, value);
    return this;
  }

  public Map<String, Object> getValues() {
    return this.values;
  }
}

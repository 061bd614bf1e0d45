/*
 * Null-tolerant helpers for lists, sets and maps, where null counts as empty or as size zero.
 */
package com.renlaro.app.libraries.channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 集合操作相关方法
 */
public class CollectionUtils {

    /**
     * Returns a modifiable ArrayList with capacity one, so callers may still add to it.
     */
    public static <E> List<E> singletonList(E e) {
        List<E> result = new ArrayList<>(1);
        result.add(e);
        return result;
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    /**
     * Uses containsKey, so a key mapped to null returns null rather than the default. The map
     * itself must not be null.
     */
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return defaultValue;
        }
    }

    public static int size(Collection<?> list) {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public static int size(Map map) {
        if (map == null) {
            return 0;
        }
        return map.size();
    }

    public static int size(Set set) {
        if (set == null) {
            return 0;
        }
        return set.size();
    }

}

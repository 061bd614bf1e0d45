/*
 * Pairs a cached value with the millisecond time it was stored, which LruMemoryCache compares
 * against its expiry.
 */
package com.renlaro.app.libraries.channel;

public class CacheEntry<T> {

    private T value;
    private long timestamp;

    public T getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CacheEntry(T value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

}

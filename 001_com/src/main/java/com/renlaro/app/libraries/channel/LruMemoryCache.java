/*
 * A CacheStore keeping timestamped entries in an in-memory LRU map and, when both a RemoteCache
 * and a serializer are supplied, mirroring writes to the remote store as bytes under this cache's
 * name. Reads check memory first; entries older than expireMillis read as misses but stay in the
 * map until evicted or overwritten. The callback get falls back to the remote store on a miss,
 * decoding through DeserializingCallback, and does not copy the remote result into memory. remove
 * and clear reach the remote store whenever one is set, even without a serializer.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

public class LruMemoryCache<T> implements CacheStore<T> {

    public final static String CACHE_TAG = "cache";

    /**
     * Android's LruCache counts each entry as one by default, so the size passed in is an entry
     * count.
     */
    private LruCache<String, CacheEntry<T>> memory;
    private RemoteCache remoteCache;
    private CacheSerializer<T> serializer;
    private long expireMillis;
    /**
     * Passed to every RemoteCache call, keeping this store's remote entries apart from those of
     * stores with other names.
     */
    private String name;

    private final Object lock = new Object();

    /**
     * Static, so it switches debug logging for every instance at once.
     */
    public static boolean debugEnabled;


    public LruMemoryCache(String name, int size, long expireMillis, RemoteCache remoteCache, CacheSerializer<T> serializer) {
        this.name = name;
        this.remoteCache = remoteCache;
        this.serializer = serializer;
        memory = new LruCache<>(size);
        this.expireMillis = expireMillis;
    }

    public LruMemoryCache(String name, int size, long expireMillis) {
        this(name, size, expireMillis, null, null);
    }

    @Override
    public void put(@NonNull String key, T data) {
        if (key == null) {
            if (LruMemoryCache.debugEnabled) {
                LogUtils.warn(CACHE_TAG, "Argument 'key' should not be null!");
            }
            return;
        }

        // Storing null counts as deletion, which also removes the remote copy.
        if (data == null) {
            remove(key);
            return;
        }

        // The timestamp is taken at write time, so every put restarts the expiry window for its
        // key.
        CacheEntry<T> entry = new CacheEntry<>(data, System.currentTimeMillis());
        synchronized (lock) {
            memory.put(key, entry);
        }
        if (LruMemoryCache.debugEnabled) {
            LogUtils.debug(CACHE_TAG, "update memory cache, key: %s, val: %s", key, data);
        }

        // Without a serializer the remote store is never written, though remove and clear still
        // reach it.
        if (remoteCache != null && serializer != null) {
            byte[] bytes = serializer.serialize(data);
            remoteCache.put(name, key, bytes);
        }

    }

    @Override
    public T get(@NonNull String key) {

        if (key == null) {
            if (LruMemoryCache.debugEnabled) {
                LogUtils.warn(CACHE_TAG, "Argument 'key' should not be null!");
            }
            return null;
        }

        CacheEntry<T> entry;

        synchronized (lock) {
            entry = memory.get(key);
        }

        if (entry != null) {

            // Example: with expireMillis 60000, an entry put at T is returned until T + 59999 ms
            // and misses from T + 60000; with 0 every read misses. Expired entries are not removed
            // here.
            if ((System.currentTimeMillis() - entry.getTimestamp()) < expireMillis) {

                T val = entry.getValue();

                if (LruMemoryCache.debugEnabled) {
                    LogUtils.debug(CACHE_TAG, "hit memory cache, key: %s, val: %s", key, val);
                }
                return val;

            } else {

                if (LruMemoryCache.debugEnabled) {
                    LogUtils.debug(CACHE_TAG, "hit memory cache but expired, key: %s", key);
                }
                return null;

            }

        } else {

            return null;

        }

    }

    @Override
    public void get(@NonNull String key, Callback<T> callback) {

        if (key == null) {
            if (LruMemoryCache.debugEnabled) {
                LogUtils.warn(CACHE_TAG, "Argument 'key' should not be null!");
            }
            return;
        }

        if (callback == null) {
            return;
        }

        // A memory hit calls back at once on the caller's thread; only the remote path may answer
        // later.
        T data = get(key);
        if (data != null) {
            callback.onResult(data);
        } else {
            // On a miss, the remote lookup answers the callback when it is configured; otherwise
            // the callback is called with null right away.
            if (remoteCache != null && serializer != null) {
                remoteCache.get(name, key, new DeserializingCallback<>(callback, serializer));
            } else {
                callback.onResult(null);
            }
        }

    }

    @Override
    public void remove(@NonNull String key) {

        if (key == null) {
            if (LruMemoryCache.debugEnabled) {
                LogUtils.warn(CACHE_TAG, "Argument 'key' should not be null!");
            }
            return;
        }

        synchronized (lock) {
            memory.remove(key);
        }

        if (remoteCache != null) {
            remoteCache.remove(name, key);
        }

    }

    @Override
    public void clear() {
        synchronized (lock) {
            memory.evictAll();
        }
        if (remoteCache != null) {
            remoteCache.clear(name);
        }
    }

    static class DeserializingCallback<T> implements Callback<byte[]> {

        private Callback<T> callback;
        private CacheSerializer<T> serializer;

        public DeserializingCallback(Callback<T> callback, CacheSerializer<T> serializer) {
            this.callback = callback;
            this.serializer = serializer;
        }

        @Override
        public void onResult(@Nullable byte[] data) {
            // The remote store may pass null for a miss; whatever the serializer returns for it is
            // forwarded as is.
            T obj = serializer.deserialize(data);
            callback.onResult(obj);
        }

    }

}

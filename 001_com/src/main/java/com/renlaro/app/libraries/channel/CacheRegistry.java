/*
 * Maps classes to typed CacheStore instances and assembles them through a builder. The builder
 * creates LruMemoryCache stores named after each class, optionally linking them to a shared
 * RemoteCache and a serializer. builder() also publishes the registry it fills as the process-wide
 * instance returned by getInstance(), while newBuilder() builds a standalone one.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public class CacheRegistry {

    /**
     * Set only by builder(); null until builder() has run, and each builder() call replaces it
     * with a fresh registry.
     */
    private static CacheRegistry instance;

    public static CacheRegistry getInstance() {
        return instance;
    }

    private RemoteCache remoteCache;
    /**
     * Keyed by the class's fully qualified name, so there is one store per type; registering the
     * same type again replaces the earlier store.
     */
    private ConcurrentHashMap<String, CacheStore> caches;

    {
        caches = new ConcurrentHashMap<>();
    }

    public CacheRegistry() {
    }

    public <T> void register(@NonNull Class<T> type, CacheStore<T> cache) {
        // A null cache is ignored, leaving any existing store for the type in place.
        if (cache != null) {
            caches.put(type.getName(), cache);
        }
    }

    public <T> CacheStore<T> get(@NonNull Class<T> type) {
        CacheStore cache = caches.get(type.getName());
        return cache == null ? null : (CacheStore<T>) cache;
    }

    public static Builder builder() {
        instance = new CacheRegistry();
        return new Builder(instance);
    }

    /**
     * Unlike builder(), leaves the shared instance untouched.
     */
    public static Builder newBuilder() {
        return new Builder(new CacheRegistry());
    }

    public static class Builder {

        private CacheRegistry registry;

        private Builder(CacheRegistry registry) {
            this.registry = registry;
        }

        public Builder setRemoteCache(RemoteCache remoteCache) {
            registry.remoteCache = remoteCache;
            return this;
        }

        public <T> Builder register(Class<T> type, int size, long expire) {
            LruMemoryCache <T> cache = new LruMemoryCache<T>(type.getName(), size, expire);
            registry.register(type, cache);
            return this;
        }

        /**
         * The remote cache is read at this point, so setRemoteCache must come before this call;
         * otherwise the new store has no remote and its writes stay in memory.
         */
        public <T> Builder register(Class<T> type, int size, long expire, CacheSerializer<T> serializer) {
            LruMemoryCache <T> cache = new LruMemoryCache<T>(type.getName(), size, expire, registry.remoteCache, serializer);
            registry.register(type, cache);
            return this;
        }

        public CacheRegistry build() {
            return registry;
        }

    }

}

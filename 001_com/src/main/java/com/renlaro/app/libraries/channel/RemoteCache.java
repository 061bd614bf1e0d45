/*
 * Byte-level store keyed by cache name and key, which LruMemoryCache uses to mirror entries; reads
 * answer through a callback.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;

public interface RemoteCache {

    void get(@NonNull String cacheName, @NonNull String key, CacheStore.Callback<byte[]> callback);

    void put(@NonNull String cacheName, @NonNull String key, byte[] data);

    void remove(@NonNull String cacheHost, @NonNull String key);

    void clear(@NonNull String cacheName);

}

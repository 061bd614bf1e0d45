/*
 * Keyed cache contract covering synchronous and callback-based reads, writes, single-key removal
 * and full clearing, implemented by LruMemoryCache.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface CacheStore<T> {

    interface Callback<T> {

        void onResult(@Nullable T data);

    }

    T get(@NonNull String key);

    void get(@NonNull String key, Callback<T> callback);

    void put(@NonNull String key, T data);

    void remove(@NonNull String key);

    void clear();

}

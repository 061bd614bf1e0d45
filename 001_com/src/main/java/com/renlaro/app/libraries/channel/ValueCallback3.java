package com.renlaro.app.libraries.channel;

public interface ValueCallback3<V> {
    void onValue(V value);
}

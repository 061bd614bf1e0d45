package com.renlaro.app.libraries.channel;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * The app's way to the cloud-game engine: loads it, hands out engine sessions and reports its
 * version and logs.
 */
public interface EngineFactoryProxy {

    void setMaxLogLines(int maxLogLines);

    void dumpAndClearLog(List<Pair<Long, String>> list);

    void load(VoidResultCallback callback);

    boolean isLoaded();

    void getEngine(String supplierId, Map<String, Object> params, ServiceResultCallback<CloudGamePlayer> resultCallback);

    String getVersionName();
}

package com.renlaro.app.libraries.channel;

public interface LifecycleModule {
    void onCreate(AppContext3 sdkContext);

    void onStart();

    void onStop();

    void onDestroy();
}

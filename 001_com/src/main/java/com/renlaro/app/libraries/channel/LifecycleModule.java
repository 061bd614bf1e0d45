/*
 * Module lifecycle: created with the SDK context, then started, stopped and destroyed.
 */
package com.renlaro.app.libraries.channel;

public interface LifecycleModule {
    void onCreate(SdkContext sdkContext);

    void onStart();

    void onStop();

    void onDestroy();
}

package com.renlaro.app.libraries.channel;

public abstract class BaseModule implements LifecycleModule {
    private AppContext3 mSdkContext;
    private boolean mHasStart;

    public AppContext3 getSdkContext() {
        return this.mSdkContext;
    }

    @Override
    public void onCreate(AppContext3 sdkContext) {
        this.mSdkContext = sdkContext;
        LogUtils2.debug(this.getClass().getSimpleName(), "onCreate");
    }

    protected boolean hasStart() {
        return this.mHasStart;
    }

    @Override
    public void onStart() {
        this.mHasStart = true;
        LogUtils2.debug(this.getClass().getSimpleName(), "onStart");
    }

    @Override
    public void onStop() {
        this.mHasStart = false;
        LogUtils2.debug(this.getClass().getSimpleName(), "onStop");
    }

    @Override
    public void onDestroy() {
        this.mHasStart = false;
        LogUtils2.debug(this.getClass().getSimpleName(), "onDestroy");
    }

    public void start() {
        if (!this.mHasStart) {
            this.onStart();
        }

    }
}

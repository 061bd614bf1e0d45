/*
 * Stores the SdkContext given to onCreate and tracks a started flag that onStart sets and that
 * onStop and onDestroy clear. start calls onStart only while the flag is clear, so repeated start
 * calls run it once.
 */
package com.renlaro.app.libraries.channel;

public abstract class BaseModule implements LifecycleModule {
    private SdkContext mSdkContext;
    private boolean mHasStart;

    public SdkContext getSdkContext() {
        return this.mSdkContext;
    }

    @Override
    public void onCreate(SdkContext sdkContext) {
        this.mSdkContext = sdkContext;
        ImLog.debug(this.getClass().getSimpleName(), "onCreate");
    }

    protected boolean hasStart() {
        return this.mHasStart;
    }

    @Override
    public void onStart() {
        this.mHasStart = true;
        ImLog.debug(this.getClass().getSimpleName(), "onStart");
    }

    @Override
    public void onStop() {
        this.mHasStart = false;
        ImLog.debug(this.getClass().getSimpleName(), "onStop");
    }

    @Override
    public void onDestroy() {
        this.mHasStart = false;
        ImLog.debug(this.getClass().getSimpleName(), "onDestroy");
    }

    /**
     * Subclasses that override onStart must call super, or the flag stays false and every start
     * call runs onStart again.
     */
    public void start() {
        if (!this.mHasStart) {
            this.onStart();
        }

    }
}

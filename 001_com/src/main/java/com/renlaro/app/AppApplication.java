/*
 * Application entry that creates an AppDelegate during the preload-receiver hook, publishes itself
 * and an AppEnvironment through AppContext, and forwards every ChannelHost2 call to that delegate.
 */
package com.renlaro.app;

import android.content.Context;
import android.os.SystemClock;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.ChannelCallback;
import com.renlaro.app.libraries.channel.ChannelHost2;
import com.renlaro.app.libraries.channel.ProxyApplication;
import com.renlaro.app.stat.AppLifecycleStat;

public class AppApplication extends ProxyApplication implements ChannelHost2 {

    private ChannelHost2 mDelegate;

    @Override
    protected void registerPreloadReceiver(Context context) {
        // The start time is taken right after the superclass hook, and mDelegate is non-null only
        // from this point on, so onPrepare and the forwarding methods below depend on this hook
        // having run first.
        super.registerPreloadReceiver(context);
        AppLifecycleStat.getInstance().setAppStartTime(SystemClock.uptimeMillis());
        mDelegate = new AppDelegate(this);

        AppContext.getInstance().setApplication(this);
        AppContext.getInstance().setEnvironment(new AppEnvironment(this));
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // attach runs here only when the delegate's preference flag, which detach writes as true,
        // is already set.
        if (mDelegate.isAttached()) {
            attach();
        }
    }

    @Override
    public void attach() {
        mDelegate.attach();
    }

    @Override
    public void detach() {
        mDelegate.detach();
    }

    @Override
    public boolean isAttached() {
        return mDelegate.isAttached();
    }

    @Override
    public ChannelCallback getChannelInfo() {
        return mDelegate.getChannelInfo();
    }

    @Override
    public void post(Runnable runnable) {
        mDelegate.post(runnable);
    }

}

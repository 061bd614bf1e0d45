/*
 * Holds process-wide objects behind one lazily created instance: the Application, a
 * PreferenceStore and an AppEnvironment, each set by callers and read back by other code.
 * getPreferences and getContext prefer the environment and fall back to the application, and
 * getPreferences creates an environment from the application on first use when only the
 * application is known.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import cn.belrador.genericframework.basic.Framework;

/**
 * app 上下文，用于管理全局对象
 */
public class AppContext {

    private static AppContext instance;
    private Application application;
    private PreferenceStore config;
    private AppEnvironment environment;

    private AppContext() {

    }

    public static AppContext getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each creating one.
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }

        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void setEnvironment(AppEnvironment environment) {
        this.environment = environment;
    }

    /**
     * The environment set for the app, else one made from the application.
     */
    public AppEnvironment.Preferences getPreferences() {
        // Requires setEnvironment or setApplication first; with neither set, environment is still
        // null when the next line calls it.
        if (environment == null && application != null) {
            environment = new AppEnvironment(application);
        }
        return environment.getPreferences();
    }

    public Context getContext() {
        // Returns null when neither an environment nor an application has been set.
        return environment != null ? environment.getApplicationContext() : application;
    }

    /**
     * The application, which hosts the channel (AppApplication is a ChannelHost2).
     */
    public Application getChannelHost() {
        return application;
    }

    public PreferenceStore getConfig() {
        return config;
    }

    public void setConfig(PreferenceStore config) {
        this.config = config;
    }

    @Nullable
    public Activity getTopActivity() {
        return Framework.getInstance().getNavigator().getCurrentActivity();
    }
}

package com.ut.mini;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the UT analytics SDK (not served): keeps the application and its description and
 * logs the set-up; nothing is sent.
 */
public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private Application application;
    private IUTApplication description;

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public void setAppApplicationInstance(Application application, IUTApplication description) {
        this.application = application;
        this.description = description;
        Log.i("UTAnalytics", "init channel=" + description.getUTChannel() + " version=" + description.getUTAppVersion());
    }

    public Application getApplication() {
        return application;
    }

    public IUTApplication getDescription() {
        return description;
    }
}

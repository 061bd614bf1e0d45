package com.renlaro.app.libraries.channel;

import android.app.Application;

/**
 * Hands the application to the static context holder the libraries read it from.
 */
public class ApplicationHolder {
    public static void init(Application application) {
        SdkAppContext.setAppContext(application);
    }
}

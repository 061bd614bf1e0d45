package com.renlaro.app.libraries.channel;

import android.app.Application;

/**
 * Gives the base library its process-wide context, which ProcessManager and its callers need
 * before any other use.
 */
public class BaseLibraryInitializer {
    public static void init(Application application) {
        AppContextHolder.getInstance().setContext(application);
    }
}

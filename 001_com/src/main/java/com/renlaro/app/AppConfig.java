/*
 * Compile-time build constants such as ids, version and the deep-link scheme and path; DEBUG
 * becomes the framework log switch in AppInitializer, and AppNavigationHandler keeps its own
 * copies of scheme, package and path.
 */
package com.renlaro.app;

public final class AppConfig {

    public static final String APPLICATION_ID = "com.renlaro.app";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 2211;

    public static final String VERSION_NAME = "2.2.1.1";

    public static final String SDK_PACKAGE = "com.renlaro.app";

    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String BUILD_TIME = "201010180558";

    public static final String BUILD_PACKAGE = "com.renlaro.app";

    public static final String OPEN_PATH = "open";

    public static final String URL_SCHEME = "renlaro";

    public static final boolean DEBUG = false;
}

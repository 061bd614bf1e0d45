/*
 * Fixed build constants (debug flag, flavor, version code and name, and empty tag, suffix and note
 * strings) for this library.
 */
package com.renlaro.app.libraries.channel;

public final class BuildConfig2 {

    public static final boolean DEBUG = false;

    public static final String BUILD_TAG = "";

    public static final String FLAVOR = "releaseG22";

    public static final String BUILD_SUFFIX = "";

    public static final int VERSION_CODE = 107;

    public static final String VERSION_NAME = "1.0.7";

    public static final String BUILD_NOTE = "";

}

/*
 * Compile-time build constants for the video loader package, describing a release, non-debug build
 * with no flavor; its version values match the stat package's.
 */
package com.renlaro.app.videoloader;

public final class VideoLoaderBuildConfig {

    public static final boolean IS_DEBUG = false;
    public static final String PACKAGE_NAME = "com.renlaro.app.videoloader";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2211;
    public static final String VERSION_NAME = "2.2.1.1";
    public static final String BUILD_TIME = "201010180558";
}

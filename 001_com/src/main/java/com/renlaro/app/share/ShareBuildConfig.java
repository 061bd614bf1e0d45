/*
 * Compile-time constants describing the share module's build: release type, debugging off, an
 * empty flavor, and its version code and name.
 */
package com.renlaro.app.share;

public final class ShareBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.renlaro.app.share";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_FLAVOR = "";
    public static final int VERSION_CODE = 2211;
    public static final String VERSION_NAME = "2.2.1.1";
}

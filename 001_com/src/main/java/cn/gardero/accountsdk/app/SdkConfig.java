/*
 * Build-time constants for this SDK module; init passes VERSION_NAME into the channel config.
 */
package cn.gardero.accountsdk.app;

public final class SdkConfig {
    public static final String PACKAGE_NAME = "cn.gardero.accountsdk.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.0.7.1";
    public static final int VERSION_CODE = 207;
    public static final String CHANNEL = "";
}

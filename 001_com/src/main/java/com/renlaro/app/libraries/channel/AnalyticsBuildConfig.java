/*
 * Holds fixed build values (debug switch, package names, version name and code, app key, SDK
 * version, build id), some of which feed the analytics and crash-reporting setup in this package;
 * all are compile-time constants, so classes that read them keep a copy until they are recompiled.
 */
package com.renlaro.app.libraries.channel;

public final class AnalyticsBuildConfig {
  public static final boolean DEBUG_ENABLED = false;

  public static final String LIBRARY_PACKAGE = "com.renlaro.app.libraries";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 2211;

  public static final String VERSION_NAME = "2.2.1.1";

  public static final String APP_PACKAGE = "com.renlaro.app";

  public static final String APP_KEY = "YOUR_APP_KEY";

  public static final String SDK_VERSION = "1.3.0.0";

  public static final String BUILD_ID = "201010180558";
}

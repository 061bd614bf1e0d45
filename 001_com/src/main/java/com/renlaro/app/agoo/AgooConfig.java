/*
 * Build-time constants for the push module. AgooInitializer passes APP_KEY to AgooAdapter.init;
 * the other values are plain build and package identifiers.
 */
package com.renlaro.app.agoo;

public final class AgooConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.renlaro.app.agoo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2211;
  public static final String VERSION_NAME = "2.2.1.1";
  public static final String APP_PACKAGE = "com.renlaro.app";
  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final String MAIN_PACKAGE = "com.renlaro.app";
  public static final String ENVIRONMENT = "open";
  public static final String APP_NAME = "renlaro";
}

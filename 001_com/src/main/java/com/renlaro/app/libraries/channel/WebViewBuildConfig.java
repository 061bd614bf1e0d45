/*
 * Holds the same kind of fixed release-build constants for the webview application, with identical
 * version values plus a build stamp string.
 */
package com.renlaro.app.libraries.channel;

public final class WebViewBuildConfig {
  public static final String APPLICATION_ID = "com.renlaro.app.webview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2211;
  public static final String VERSION_NAME = "2.2.1.1";
  public static final String BUILD_STAMP = "201010180558";
  public static final boolean DEBUG = false;
}

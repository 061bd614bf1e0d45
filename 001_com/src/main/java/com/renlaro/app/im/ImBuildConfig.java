/*
 * Fixed build settings of this module as compile-time constants: a release build with debugging
 * off and no flavor.
 */
package com.renlaro.app.im;

public final class ImBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renlaro.app.im";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2211;
  public static final String VERSION_NAME = "2.2.1.1";
}

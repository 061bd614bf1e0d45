/*
 * Fixed build constants for the model package: a release build with debug off, an empty flavor, a
 * version code and name, and a build time string.
 */
package com.renlaro.app.libraries.channel;

public final class ModelBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.renlaro.app.model";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2211;
  public static final String VERSION_NAME = "2.2.1.1";
  public static final String BUILD_TIME = "201010180558";
}

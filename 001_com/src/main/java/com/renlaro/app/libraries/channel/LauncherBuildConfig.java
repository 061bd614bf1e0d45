/*
 * Holds compile-time build constants for one module: the debug flag, build type, version code and
 * name, module package, and the channel and sub-channel fields.
 */
package com.renlaro.app.libraries.channel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class LauncherBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2211;
  public static final String VERSION_NAME = "2.2.1.1";
  public static final String MODULE_PACKAGE = "com.renlaro.app.modules.launcher";
  public static final String CHANNEL = "";
  public static final String SUB_CHANNEL = "";
}

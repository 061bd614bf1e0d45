/*
 * Compile-time constants for this build: a release build with debug off, an empty flavor, and
 * version 2.0.2 with code 202.
 */
package com.renlaro.app.libraries.channel;

public final class AfuBuildConfig {
  public static final boolean DEBUG = false;
  public static final String HOST = "jaldedex.ackerman.link";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 202;
  public static final String VERSION_NAME = "2.0.2";
}

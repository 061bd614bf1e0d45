package com.renlaro.app.libraries.channelsdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renlaro.app.libraries.channelsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.0.0";
  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final String APPLICATION_PACKAGE_NAME = "com.renlaro.app";
  public static final String BASELINE = "1.0.0.0";
  public static final String BUILD = "200311001936";
}

package com.renlaro.app.businessbase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.renlaro.app.businessbase";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2211;
    public static final String VERSION_NAME = "2.2.1.1";
    public static final String BUILD_TIME = "201010180558";
    public static final boolean DEBUG_FLAG = false;
}

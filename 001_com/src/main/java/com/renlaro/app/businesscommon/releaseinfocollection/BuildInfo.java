/*
 * Compile-time build constants: a debug flag fixed to false, the package name, a release channel
 * with an empty suffix, numeric and display versions, and a build timestamp string. Each one is a
 * static final literal, so nothing is computed at runtime.
 */
package com.renlaro.app.businesscommon.releaseinfocollection;

public final class BuildInfo {
    /**
     * 是否是debug模式
     */
    public static final boolean DEBUG = false;

    /**
     * 包名
     */
    public static final String PACKAGE_NAME = "com.renlaro.app.businesscommon.releaseinfocollection";

    /**
     * Build渠道号
     */
    public static final String CHANNEL = "release";

    /**
     * 内侧、公测渠道号
     */
    public static final String SUFFIX = "";

    /**
     * 版本号
     */
    public static final int VERSION_CODE = 2211;

    /**
     * 展示给用户的版本号
     */
    public static final String VERSION_NAME = "2.2.1.1";

    /**
     * 编译版本的时间 yyMMddHHmmss格式
     */
    public static final String BUILD_TIME = "201010180558";
}

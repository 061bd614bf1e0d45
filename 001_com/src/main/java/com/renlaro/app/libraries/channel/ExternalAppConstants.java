/*
 * Shared string constants for Android package names, version strings and URI scheme prefixes,
 * covering other apps and standard link types.
 */
package com.renlaro.app.libraries.channel;

public class ExternalAppConstants {
    /**
     * The WECHAT_ and QQ_ groups each pair a package name with a version string and a scheme; the
     * ALIPAY_ group has no version.
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String WECHAT_VERSION = "6.0.2";
    public static final String WECHAT_SCHEME = "weixin://";
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String ALIPAY_SCHEME = "alipays://";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_VERSION = "5.3";
    public static final String QQ_SCHEME = "mqqapi://";
    /**
     * These app schemes have no package constant here.
     */
    public static final String XIAMI_SCHEME = "xiami://";
    public static final String TAOBAO_SCHEME = "taobao://";
    public static final String TBOPEN_SCHEME = "tbopen://";
    public static final String TMALL_SCHEME = "tmall://";
    public static final String TBMOVIE_SCHEME = "tbmovie://";
    public static final String TEL_SCHEME = "tel:";
    public static final String MAILTO_SCHEME = "mailto:";
    public static final String GEO_SCHEME = "geo:";
    public static final String SMS_SCHEME = "sms:";
    public static final String INTENT_SCHEME = "intent:";
    public static final String HTTP_SCHEME = "http:";
    public static final String HTTPS_SCHEME = "https:";
    public static final String FILE_SCHEME = "file:";
    public static final String ABOUT_SCHEME = "about:";
    public static final String JAVASCRIPT_SCHEME = "javascript:";
}

/*
 * String constants for authentication setup: a flag key plus the app key and app secret values.
 */
package com.renlaro.app.libraries.channel;

/**
 * 身份认证相关配置
 */

public class AuthConfig {

    /**
     * 是否支持一网通认证
     */
    public static final String DISABLE_MOBILE_AUTH_KEY = "k_disable_mobile_auth";

    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String APP_SECRET = "YOUR_APP_SECRET";

}

package com.renlaro.app.libraries.channel;

/**
 * Groups string identifiers for login methods and for login channels. The wechat and qq values are
 * the same in both groups. The other entries differ, such as "pwd" for password logins and "uc"
 * for the own-account channel.
 */
public interface LoginConstants {
    interface LoginMethod {
        /**
         * 使用微信登录
         */
        String WECHAT = "wechat";
        /**
         * 使用QQ登录
         */
        String QQ = "qq";
        /**
         * 使用手机号登录
         */
        String MOBILE = "mobile";
        /**
         * 使用账号名登录
         */
        String PASSWORD = "pwd";
    }

    interface LoginChannel {
        /**
         * 微信渠道
         */
        String WECHAT = "wechat";
        /**
         * QQ渠道
         */
        String QQ = "qq";
        /**
         * 手机渠道
         */
        String PHONE = "phone";
        /**
         * 自身账号渠道
         */
        String UC = "uc";
    }
}

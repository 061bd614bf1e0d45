/*
 * Lets the host app supply cached login info and look up values by key.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.core.model.LoginInfo;

/**
 * 支持从App宿主提供登录缓存信息
 */
public interface LoginInfoProvider {
    LoginInfo getLoginInfo();

    String resolveValue(String key);
}

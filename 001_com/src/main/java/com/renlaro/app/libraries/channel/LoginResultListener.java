/*
 * Receives login state changes as a flag plus login info, which is annotated nullable.
 */
package com.renlaro.app.libraries.channel;

import android.support.annotation.Nullable;

import cn.gardero.accountsdk.core.model.LoginInfo;

/**
 * 处理登录状态变更
 */
public interface LoginResultListener {
    void onLoginResult(boolean isLogin, @Nullable LoginInfo loginInfo);
}

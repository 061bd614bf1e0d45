package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.core.model.LoginInfo;

/**
 * Callbacks for the outcome of LoginManager.loginWithOptions.
 */
public interface LoginListener {

    /**
     * 登录的回调接口
     * @param loginInfo 登录的用户基本信息
     */
    void onLoginSuccess(LoginInfo loginInfo);

    /**
     * 登录取消时的回调；微信授权被拒或返回的state不符时也走这里
     * @param accountType 取消的登录方式
     */
    void onLoginCancelled(String accountType);

    /**
     * 登录失败时候的回调
     * @param accountType 失败的登录方式
     * @param message 失败的message
     * @param code 失败的code
     */
    void onLoginFailed(String accountType, String message, int code);
}

package com.renlaro.app.libraries.channel;

/**
 * Result of AccountFacade.logout; the local profile cache is already cleared when it is called.
 */
public interface LogoutListener {

    /**
     * 登出成功的回调
     */
    void onLogoutSuccess();

    /**
     * 登出的失败回调
     * @param message 登出失败的信息
     * @param code 登出失败的错误码
     */
    void onLogoutFailed(String message, int code);
}

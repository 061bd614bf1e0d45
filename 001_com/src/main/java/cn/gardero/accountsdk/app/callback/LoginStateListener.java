/*
 * Follows one LoginRequest through start, a request error with its code and message, and finish.
 */
package cn.gardero.accountsdk.app.callback;

/**
 * 登录状态监听
 *
 */
public interface LoginStateListener {
    void onStart(LoginRequest request);

    void onRequestError(LoginRequest request, int errorCode, String errorMsg);

    void onFinish(LoginRequest request);
}

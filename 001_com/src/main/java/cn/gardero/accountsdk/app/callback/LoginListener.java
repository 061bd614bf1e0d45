package cn.gardero.accountsdk.app.callback;

/**
 * 登录结果监听
 *
 */
public interface LoginListener {
    // 成功获取到登录结果
    void onLoginResult(LoginResult result);

    // 登录被取消
    void onLoginCancelled(String accountType);

    // 请求了登录接口，但失败了
    void onFailure(String requestLoginType, String errorMessage, int errorCode);
}

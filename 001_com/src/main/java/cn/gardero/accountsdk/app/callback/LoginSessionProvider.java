/*
 * Supplies the current login result and looks up a token by a path string.
 */
package cn.gardero.accountsdk.app.callback;

/**
 * 登录态管理和提供
 *
 */
public interface LoginSessionProvider {
    LoginResult getLoginResult();

    /**
     * 查找token
     */
    String findToken(String path);
}

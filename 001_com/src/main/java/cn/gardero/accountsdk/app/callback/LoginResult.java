/*
 * Immutable snapshot of a login outcome: user id, login method, token, account name and success
 * flag.
 */
package cn.gardero.accountsdk.app.callback;

import cn.gardero.accountsdk.core.model.LoginType;

/**
 * 登录结果
 *
 */
public class LoginResult {
    private long userId;
    private AccountLoginType loginType;
    private String token;
    private String account;
    private boolean success;

    public LoginResult(long userId, LoginType loginType, String token, String account, boolean  success) {
        this.userId = userId;
        // Converts through AccountLoginType.toType, so USER_ID and any other unlisted LoginType is
        // stored as PASSWD, and a null type throws here.
        this.loginType = AccountLoginType.toType(loginType);
        this.token = token;
        this.account = account;
        this.success = success;
    }

    public long getUserId() {
        return userId;
    }

    public AccountLoginType getLoginType() {
        return loginType;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public boolean isSuccess() {
        return success;
    }
}

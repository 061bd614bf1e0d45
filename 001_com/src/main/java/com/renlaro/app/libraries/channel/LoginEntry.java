/*
 * Holds one immutable login option. The constructor maps the app-facing AccountLoginType to the
 * core LoginType through AccountLoginType.toLoginType and keeps the account value and extra string
 * as given.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.app.callback.AccountLoginType;
import cn.gardero.accountsdk.core.model.LoginType;

/**
 * LoginEntry 登陆按钮的配置
 */
public class LoginEntry {

    public final LoginType loginType;

    public final String accountValue;

    public final String extra;

    public LoginEntry(AccountLoginType loginType, String accountValue, String extra) {
        this.loginType = AccountLoginType.toLoginType(loginType);
        this.accountValue = accountValue;
        this.extra = extra;
    }
}

/*
 * Login result read from JSON: uid, serviceTicket and isNewAccount. PermitLoginResponse and
 * ThirdPartyLoginResponse extend it with more fields.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

/**
 * 登录请求返回数据结构
 */
public class LoginResponse {
    @Expose
    @SerializedName(value = "uid")
    public long uid;

    @Expose
    @SerializedName(value = "serviceTicket")
    public String serviceTicket;

    @Expose
    @SerializedName(value = "isNewAccount")
    public boolean isNewAccount;
}

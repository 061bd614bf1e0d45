package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

/**
 * 登录请求返回数据结构
 */
public class LoginResponse {
    /**
     * Subclasses add fields to this shape. Changing a key here changes it for every login response
     * type.
     */
    @Expose
    @SerializedName(a = "uid")
    public long uid;

    @Expose
    @SerializedName(a = "serviceTicket")
    public String serviceTicket;

    @Expose
    @SerializedName(a = "isNewAccount")
    public boolean isNewAccount;
}

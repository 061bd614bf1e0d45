/*
 * Login response that also carries the permitType integer, read from the key "permitType".
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class PermitLoginResponse extends LoginResponse {

    @Expose
    @SerializedName(value = "permitType")
    public int permitType;

}

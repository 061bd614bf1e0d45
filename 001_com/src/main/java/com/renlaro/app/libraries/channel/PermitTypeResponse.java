/*
 * Response holding only the permitType integer, without the login fields of PermitLoginResponse.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class PermitTypeResponse {
    @Expose
    @SerializedName(value = "permitType")
    public int permitType;
}

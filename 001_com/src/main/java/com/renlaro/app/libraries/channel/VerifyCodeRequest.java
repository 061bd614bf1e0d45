/*
 * Request body with a single field, the verification code sent under "verifyCode".
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class VerifyCodeRequest {
    @Expose
    @SerializedName(value = "verifyCode")
    public String verifyCode;
}

/*
 * Login response extended with the nickname and avatar URL of the third-party account, read from
 * thirdNickName and thirdAvatarUrl.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class ThirdPartyLoginResponse extends LoginResponse {
    @Expose
    @SerializedName(value = "thirdNickName")
    public String thirdNickName;

    @Expose
    @SerializedName(value = "thirdAvatarUrl")
    public String thirdAvatarUrl;
}

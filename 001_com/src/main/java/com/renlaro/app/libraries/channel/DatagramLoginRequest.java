/*
 * Request body for a login by name plus datagram; the constructor's mobile argument is sent under
 * the key "loginName", alongside "datagram".
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class DatagramLoginRequest extends BaseModel {
    @Expose
    @SerializedName(value = "loginName")
    private String loginName;

    @Expose
    @SerializedName(value = "datagram")
    private String datagram;

    public DatagramLoginRequest(String mobile, String datagram) {
        this.loginName = mobile;
        this.datagram = datagram;
    }
}

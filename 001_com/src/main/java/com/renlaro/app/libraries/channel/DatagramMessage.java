/*
 * Base request model adding from and datagram; PasswordLoginRequest and MobileAuthRequest extend
 * it.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class DatagramMessage extends BaseModel {

    @Expose
    @SerializedName("from")
    public String from;

    /**
     * The only constructor overwrites this initializer value, even with null, so the default never
     * survives construction.
     */
    @Expose
    @SerializedName("datagram")
    public String datagram = "hello datagram";

    public DatagramMessage(String from, String datagram) {
        this.from = from;
        this.datagram = datagram;
    }
}

/*
 * Request body for AccountApi.loginWithPassword: loginName and password, plus from and datagram,
 * which the constructor passes to DatagramMessage.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class PasswordLoginRequest extends DatagramMessage {

    @SerializedName("loginName")
    @Expose
    public String loginName;

    @SerializedName("password")
    @Expose
    public String password;

    public PasswordLoginRequest(String loginName, String password, String from, String datagram) {
        super(from, datagram);
        this.loginName = loginName;
        this.password = password;
    }
}

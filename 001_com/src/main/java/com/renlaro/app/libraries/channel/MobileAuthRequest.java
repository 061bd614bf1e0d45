/*
 * Request body for AccountApi.loginWithMobileAuth, adding auth type, token, vendor name and action
 * to the inherited from field.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class MobileAuthRequest extends DatagramMessage {

    @SerializedName("authType")
    @Expose
    private String authType;

    @SerializedName("authToken")
    @Expose
    private String authToken;

    @SerializedName("vendorName")
    @Expose
    private String vendorName;

    @SerializedName("action")
    @Expose
    private int action;

    public MobileAuthRequest(String authType, String authToken, String vendorName, String from, int action) {
        // datagram is forced to null, replacing DatagramMessage's initializer value.
        super(from, null);
        this.authType = authType;
        this.authToken = authToken;
        this.vendorName = vendorName;
        this.action = action;
    }

}

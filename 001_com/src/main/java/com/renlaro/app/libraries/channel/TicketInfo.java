package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

/**
 * Uid and service ticket as returned by the server. Fields are public and mutable.
 */
public class TicketInfo {
    @Expose
    @SerializedName(a = "uid")
    public long uid;

    @Expose
    @SerializedName(a = "serviceTicket")
    public String serviceTicket;
}

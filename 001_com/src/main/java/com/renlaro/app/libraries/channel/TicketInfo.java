/*
 * Response pair of uid and serviceTicket in public fields; UidTicket reads the same keys but
 * exposes them through getters.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class TicketInfo {
    @Expose
    @SerializedName(value = "uid")
    public long uid;

    @Expose
    @SerializedName(value = "serviceTicket")
    public String serviceTicket;
}

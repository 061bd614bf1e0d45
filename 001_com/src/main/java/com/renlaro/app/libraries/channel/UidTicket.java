/*
 * Read-only pair of uid and serviceTicket. No setter or constructor assigns them, so they hold
 * what the deserializer wrote, or 0 and null.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class UidTicket {
    @Expose
    @SerializedName(value = "uid")
    private long uid;

    @Expose
    @SerializedName(value = "serviceTicket")
    private String serviceTicket;

    public long getUid() {
        return uid;
    }

    public String getServiceTicket() {
        return serviceTicket;
    }
}

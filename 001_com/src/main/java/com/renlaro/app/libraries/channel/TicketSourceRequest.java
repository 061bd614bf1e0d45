/*
 * Request body carrying a service ticket. Its from value is not passed in; it is taken from
 * ChannelInfo.getFallbackChannel when the object is built.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class TicketSourceRequest extends BaseModel {
    @Expose
    @SerializedName(value = "serviceTicket")
    private String serviceTicket;

    @Expose
    @SerializedName(value = "from")
    private String from;

    public TicketSourceRequest(String ticket) {
        this.serviceTicket = ticket;
        this.from = ChannelInfo.getFallbackChannel();
    }
}

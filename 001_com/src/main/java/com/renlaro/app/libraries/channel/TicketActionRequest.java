/*
 * Request body pairing a service ticket with an int action code; datagram and from are handed to
 * the DatagramMessage parent constructor.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class TicketActionRequest extends DatagramMessage {

    @Expose
    @SerializedName(value = "serviceTicket")
    private String serviceTicket;

    @Expose
    @SerializedName(value = "action")
    private int action;

    public TicketActionRequest(String ticket, int action, String datagram, String from) {
        super(datagram, from);
        this.serviceTicket = ticket;
        this.action = action;
    }
}

/*
 * SMS-code login body: the code and the phone number, sent as "loginName". The datagram and from
 * values are handed to the DatagramMessage parent constructor.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class SmsLoginRequest extends DatagramMessage {
    @Expose
    @SerializedName(value = "smsCode")
    private String smsCode;

    @Expose
    @SerializedName(value = "loginName")
    private String loginName;

    public SmsLoginRequest(String smsCode, String mobile, String datagram, String from) {
        super(datagram, from);
        this.smsCode = smsCode;
        this.loginName = mobile;
    }
}

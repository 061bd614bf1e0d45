/*
 * Request body carrying a Base64-encoded avatar image in avatarPic, built by both AccountApi
 * avatar methods when a bitmap is supplied.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class AvatarUpdateRequest extends BaseModel {

    public static final int ACTION_DEFAULT = 2;

    public static final int ACTION_CLEAR = 3;

    public static final int ACTION_NONE = -1;

    @SerializedName(value = "avatarPic")
    @Expose
    public String avatarPic;

    @SerializedName(value = "serviceTicket")
    @Expose
    public String serviceTicket;

    /**
     * ACTION_DEFAULT never survives construction: the only constructor overwrites action with its
     * argument.
     */
    @SerializedName(value = "action")
    @Expose
    public int action = ACTION_DEFAULT;

    public AvatarUpdateRequest(String avatarPic, String serviceTicket, int action) {
        this.avatarPic = avatarPic;
        this.serviceTicket = serviceTicket;
        this.action = action;
    }
}

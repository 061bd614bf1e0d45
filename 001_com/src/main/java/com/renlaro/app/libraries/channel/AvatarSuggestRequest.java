/*
 * Request body for choosing a suggested avatar by id, built by
 * AccountApi.updateAvatarWithSuggestion when no bitmap is given; the session token goes into
 * serviceTicket.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class AvatarSuggestRequest extends BaseModel {

    public static final int ACTION_SUGGEST = 2;

    public static final int ACTION_APPLY = 3;

    @SerializedName(value = "suggestAvatarId")
    @Expose
    public long suggestAvatarId;

    @SerializedName(value = "serviceTicket")
    @Expose
    public String serviceTicket;

    /**
     * The ACTION_SUGGEST default never survives construction, because the only constructor assigns
     * action.
     */
    @SerializedName(value = "action")
    @Expose
    public int action = ACTION_SUGGEST;

    public AvatarSuggestRequest(long suggestAvatarId, String serviceTicket, int action) {
        this.serviceTicket = serviceTicket;
        this.suggestAvatarId = suggestAvatarId;
        this.action = action;
    }
}

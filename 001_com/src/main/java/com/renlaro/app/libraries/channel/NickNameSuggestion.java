/*
 * Suggested profile for a uid: one nickname plus a list of avatar choices, each with an int id and
 * a URL.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import java.util.List;

public class NickNameSuggestion {
    @Expose
    @SerializedName(value = "uid")
    public long uid;

    @Expose
    @SerializedName(value = "suggestNickName")
    public String suggestNickName;

    /**
     * Starts as null, so readers must handle a missing list before iterating.
     */
    @Expose
    @SerializedName(value = "suggestAvatarList")
    public List<SuggestedAvatar> suggestAvatarList = null;

    public static class SuggestedAvatar {
        @Expose
        @SerializedName(value = "id")
        public int id;

        @Expose
        @SerializedName(value = "avatarUrl")
        public String avatarUrl;
    }
}

package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

import java.util.List;

/**
 * Suggested nickname and avatars for a uid.
 */
public class NickNameSuggestion {
    @Expose
    @SerializedName(a = "uid")
    public long uid;

    @Expose
    @SerializedName(a = "suggestNickName")
    public String suggestNickName;

    /**
     * Stays null, not an empty list, when the server sends no suggestions, so callers must check
     * for null.
     */
    @Expose
    @SerializedName(a = "suggestAvatarList")
    public List<SuggestedAvatar> suggestAvatarList = null;

    public static class SuggestedAvatar {
        @Expose
        @SerializedName(a = "id")
        public int id;

        @Expose
        @SerializedName(a = "avatarUrl")
        public String avatarUrl;
    }
}

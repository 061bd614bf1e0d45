/*
 * Holds a server answer on whether a user still needs to set profile info: the user id plus flags
 * for that need and for whether the suggested nickname and avatar are used. Each field carries a
 * SerializedName annotation that gives its JSON key, and an Expose marker.
 */
package cn.gardero.accountsdk.core.model;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class GetNeedSetInfo  {
    public static final String VALUE_TRUE = "ture";
    public static final String VALUE_FALSE = "false";
    /**
     * These key strings for the two suggest flags are not read anywhere in this class.
     */
    public static final String KEY_USE_SUGGEST_NICKNAME = "key_is_use_suggest_nickname";
    public static final String KEY_USE_SUGGEST_AVATAR = "key_is_use_suggest_avatar";
    @SerializedName("uid")
    @Expose
    public long uid;
    @SerializedName("isNeedSetInfo")
    @Expose
    public boolean isNeedSetInfo;
    @SerializedName("isUseSuggestNickName")
    @Expose
    public boolean isUseSuggestNickName;
    @SerializedName("isUseSuggestAvatar")
    @Expose
    public boolean isUseSuggestAvatar;

    @Override
    public String toString() {
        // Builds a one-line debug form that lists all four fields in declaration order.
        final StringBuffer sb = new StringBuffer("GetNeedSetInfo{");
        sb.append("uid=").append(uid);
        sb.append(", isNeedSetInfo=").append(isNeedSetInfo);
        sb.append(", isUseSuggestNickName=").append(isUseSuggestNickName);
        sb.append(", isUseSuggestAvatar=").append(isUseSuggestAvatar);
        sb.append('}');
        return sb.toString();
    }
}

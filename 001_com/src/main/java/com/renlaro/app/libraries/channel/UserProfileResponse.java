/*
 * User profile read from JSON: nickname and English nickname, avatar, gender, city and province
 * ids, a text under the key "summery", mobile, and a new-user flag.
 */
package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

public class UserProfileResponse {
    @Expose
    @SerializedName(value = "nickname")
    public String nickname;

    @Expose
    @SerializedName(value = "avatarUrl")
    public String avatarUrl;

    @Expose
    @SerializedName(value = "genderId")
    public int genderId;

    @Expose
    @SerializedName(value = "summery")
    public String summery;

    @Expose
    @SerializedName(value = "cityId")
    public int cityId;

    @Expose
    @SerializedName(value = "provinceId")
    public int provinceId;

    @Expose
    @SerializedName(value = "mobile")
    public String mobile;

    @Expose
    @SerializedName(value = "isNewUser")
    public boolean isNewUser;

    @Expose
    @SerializedName(value = "nicknameEn")
    public String nicknameEn;

    /**
     * Has no Expose or SerializedName annotation, unlike every other field here, so no JSON key is
     * declared for it.
     */
    public String extraData;
}

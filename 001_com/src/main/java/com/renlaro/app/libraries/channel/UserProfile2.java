package com.renlaro.app.libraries.channel;

import cn.gardero.accountsdk.base.iface.format.Expose;
import cn.gardero.accountsdk.base.iface.format.SerializedName;

/**
 * Wire keys are "nickname" and "summery", spelled exactly as the server sends them.
 */
public class UserProfile2 {
    @Expose
    @SerializedName(a = "nickname")
    public String nickname;

    @Expose
    @SerializedName(a = "avatarUrl")
    public String avatarUrl;

    @Expose
    @SerializedName(a = "genderId")
    public int genderId;

    @Expose
    @SerializedName(a = "summery")
    public String summery;

    @Expose
    @SerializedName(a = "cityId")
    public int cityId;

    @Expose
    @SerializedName(a = "provinceId")
    public int provinceId;

    @Expose
    @SerializedName(a = "mobile")
    public String mobile;

    @Expose
    @SerializedName(a = "isNewUser")
    public boolean isNewUser;

    @Expose
    @SerializedName(a = "nicknameEn")
    public String nicknameEn;

    public String extraData;
}

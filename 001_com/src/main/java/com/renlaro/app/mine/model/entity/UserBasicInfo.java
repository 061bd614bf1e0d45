/*
 * Plain data holder for a user's basic profile: avatar, names, signature, gender and location ids,
 * and a birthday timestamp.
 */
package com.renlaro.app.mine.model.entity;

import android.support.annotation.Keep;

@Keep
public class UserBasicInfo {
    public String avatarUrl;      //用户头像

    public String nickname;       //用户姓名

    public String nicknameEn;     //用户英文名

    public String summary;        //用户个性签名

    public int genderId;

    public int provinceId;       //省

    public int cityId;      //市

    public long brithdayTime; //时间戳
}

package com.renlaro.app.socialgroup.ads.model.entity;

import android.support.annotation.Keep;

import com.renlaro.app.socialgroup.model.pojo.SocialRoom;

/**
 * @Description 房间数据实体
 */

@Keep
public class RoomAdsContent extends AdsContent {
    public static final int TYPE = 1;
    public SocialRoom room;
}

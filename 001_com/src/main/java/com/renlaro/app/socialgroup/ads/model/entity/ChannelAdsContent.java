package com.renlaro.app.socialgroup.ads.model.entity;

import com.renlaro.app.socialgroup.model.pojo.SocialChannel;

/**
 * @Description 频道数据实体
 */

public class ChannelAdsContent extends AdsContent {
    public static final int TYPE = 2;
    public SocialChannel channel;
}

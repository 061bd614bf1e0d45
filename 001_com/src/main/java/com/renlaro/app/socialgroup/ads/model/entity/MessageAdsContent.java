package com.renlaro.app.socialgroup.ads.model.entity;

import android.support.annotation.Keep;

/**
 * @Description 信息推荐
 */

@Keep
public class MessageAdsContent extends AdsContent {
    public static final int TYPE = 3;
    public SocialMessage message;

    @Keep
    public static class SocialMessage {
        public String msgId;
        public String data;
        public String dataType;
        public long id;
        public int readNumber;
    }
}

package com.renlaro.app.socialgroup.ads.model.entity;

import android.support.annotation.Keep;

/**
 * @Description 工具推荐
 */

@Keep
public class ToolAdsContent extends AdsContent {
    public static final int TYPE = 4;
    public SocialTool tool;

    @Keep
    public static class SocialTool {
        public long id;
        public String title;
        public String iconUrl;
        public String jumpUrl;
    }
}

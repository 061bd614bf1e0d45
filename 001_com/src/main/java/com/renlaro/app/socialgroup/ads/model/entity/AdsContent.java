package com.renlaro.app.socialgroup.ads.model.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

/**
 * @Description 内容
 */

@Keep
public class AdsContent {
    //内容字段统一内容
    public long id;
    // 广告类型 1:房间推荐，2：频道推荐，3：信息推荐，4：工具推荐
    public int type;
    public String name;
    public String description;
    public String beginTime;
    public String endTime;
    //内容落地页跳转url
    public String redirectUrl;
    public String content;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof AdsContent) {
            if ((id == ((AdsContent) obj).id) && (type == ((AdsContent) obj).type)) {
                return true;
            }
        }
        return false;
    }
}

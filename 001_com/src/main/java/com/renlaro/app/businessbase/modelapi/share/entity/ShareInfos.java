/*
 * Groups the shareable entity types as nested Serializable classes. Info holds the id and name,
 * and RoomInfo, CommunityAdsInfo and CommunityInfo extend it. RoomInfos wraps a list of RoomInfo.
 */
package com.renlaro.app.businessbase.modelapi.share.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class ShareInfos {
    @Keep
    public static class RoomInfos implements Serializable {
        public ArrayList<RoomInfo> list;
    }
    @Keep
    public static class RoomInfo extends ShareInfos.Info {
        public String nickname;
        public String avatarUrl;

        /**
         * 直播类型
         */
        public int liveType;
        /**
         * 直播间主持类型
         */
        public int type;
        /**
         * 参加者人数
         */
        public int gamePositionNumber;
        /**
         * 观战者人数
         */
        public int onlookNumber;

        /**
         * 主持人的userId
         */
        public long ownerId;
    }
    @Keep
    public static class Info implements Serializable {
        /**
         * Inherited by every subclass as the entity's id.
         */
        public long Id;
        public String name;
    }
    @Keep
    public static class CommunityAdsInfo extends Info {
        public String iconUrl;
        public String servingContent;
        public int servingContentType;
        public int servingPointType;
    }
    @Keep
    public static class CommunityInfo extends Info {
        /**
         * Type codes for a community share: 0 for a group, 1 for ads.
         */
        public final static int TYPE_COMMUNITY_SHARE_GROUP = 0;
        public final static int TYPE_COMMUNITY_SHARE_ADS = 1;

        /**
         * The fastjson annotation binds this field to the JSON key iconUrl, not communityIconUrl.
         */
        @JSONField(name = "iconUrl")
        public String communityIconUrl;
        public int userRole;
    }
}

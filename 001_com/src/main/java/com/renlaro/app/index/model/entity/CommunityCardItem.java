/*
 * Community card for the index feed, with group and social identifiers, a social name and a
 * channel list.
 */
package com.renlaro.app.index.model.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class CommunityCardItem extends IndexItem {
    public static final int TYPE = 4;
    public long groupId;
    /**
     * Excluded from JSON in both directions, so it is set only locally and starts false.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isLargeCard = false;
    public List<Channel> socialChannelList;
    public long socialId;
    public String socialName;

    @Keep
    public static class Channel {
        public long id;
        public String name;
    }
}

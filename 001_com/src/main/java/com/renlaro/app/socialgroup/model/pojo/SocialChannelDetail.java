/*
 * A SocialDetail narrowed to one channel: every accessor reads the first entry of the inherited
 * socialChannelInfo list.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.support.annotation.Keep;

import com.renlaro.app.model.socialgroup.ServingPointInfo;

@Keep
public class SocialChannelDetail extends SocialDetail {

    /**
     * Falls back to a fresh blank SocialChannel when the list is empty, so getters then return 0
     * or null, and changes made to that object are not kept.
     */
    public SocialChannel getSocialChannel() {
        if (this.socialChannelInfo.isEmpty()) {
            return new SocialChannel();
        }
        return this.socialChannelInfo.get(0);
    }


    @Override
    public ServingPointInfo getServingPointInfo() {
        return new ServingPointInfo(getChannelId(), 1, getGameId(), "sq");
    }

    /**
     * Keyed by the social group id with 2 and "zpd", where getServingPointInfo uses the channel id
     * with 1 and "sq".
     */
    public ServingPointInfo getServingPointInfo2() {
        return new ServingPointInfo(getSocialGroupId(), 2, getGameId(), "zpd");
    }

    @Override
    public long getImGroupId() {
        return getSocialChannel().groupId;
    }

    public boolean isContentChannel() {
        return getSocialChannel().isContentChannel();
    }

    public long getChannelId() {
        return getSocialChannel().socialChannelId;
    }

    public String getChannelName() {
        return getSocialChannel().name;
    }

    public String getChannelDesc() {
        return getSocialChannel().description;
    }
}

package com.renlaro.app.model.live;

import android.support.annotation.Keep;

@Keep
public class Barrage {

    public String barrageId;
    public String cgUserId;
    public int type; // 1 - 弹幕内容, 其他 - 围观
    public String content;
    public String userName;
    public String userAvatar;
    public int isSelf; // 0 or 1

    public boolean isSelf() {
        return isSelf == 1;
    }

    /**
     * The parameter, not the isSelf field, picks the "you" wording, so callers decide the viewer
     * perspective.
     */
    public String getContent(boolean isSelf) {
        if (type == 1) {
            return content;
        } else {
            String target = isSelf ? "你" : "主播";
            return userName + "围观了" + target;
        }
    }

    /**
     * Throws NullPointerException if barrageId, cgUserId or content is null on this object.
     * hashCode is not overridden, so equal barrages may still land in different hash buckets.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Barrage) {
            return barrageId.equals(((Barrage)o).barrageId) && cgUserId.equals(((Barrage)o).cgUserId)
                && content.equals(((Barrage) o).content);
        } else {
            return false;
        }
    }
}

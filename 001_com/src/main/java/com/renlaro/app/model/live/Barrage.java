package com.renlaro.app.model.live;

import android.support.annotation.Keep;
import android.text.TextUtils;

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
     * Compares barrageId, cgUserId and content; any of them may be null.
     * hashCode is overridden over the same fields, so equal barrages land in the same hash bucket.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Barrage) {
            return TextUtils.equals(barrageId, ((Barrage)o).barrageId) && TextUtils.equals(cgUserId, ((Barrage)o).cgUserId)
                && TextUtils.equals(content, ((Barrage) o).content);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = barrageId != null ? barrageId.hashCode() : 0;
        result = 31 * result + (cgUserId != null ? cgUserId.hashCode() : 0);
        return 31 * result + (content != null ? content.hashCode() : 0);
    }
}

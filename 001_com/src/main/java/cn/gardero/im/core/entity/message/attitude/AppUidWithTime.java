/*
 * One user entry in a like list: app user id plus time. Equality and hash use only appUid, so
 * List.contains and remove find a user whatever time is stored. The MessageAttributes helpers
 * depend on this to avoid adding the same user twice.
 */
package cn.gardero.im.core.entity.message.attitude;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AppUidWithTime {


    @JSONField(name = "appUid")
    public String appUid = "";

    @JSONField(name = "time")
    public long time;


    public AppUidWithTime() {
    }

    public AppUidWithTime(String appUid) {
        this.appUid = appUid;
    }

    /**
     * Uses appUid alone, so equal objects have equal hashes even when their times differ.
     */
    @Override
    public int hashCode() {
        return appUid.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof AppUidWithTime)) {
            return false;
        }
        AppUidWithTime temp = (AppUidWithTime) obj;
        // TextUtils.equals treats two null ids as equal.
        return TextUtils.equals(this.appUid, temp.appUid);
    }

    @Override
    public String toString() {
        return "{" +
                "appUid='" + appUid + '\'' +
                ", time=" + time +
                '}';
    }
}

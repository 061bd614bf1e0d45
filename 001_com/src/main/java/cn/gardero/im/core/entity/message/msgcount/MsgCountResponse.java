package cn.gardero.im.core.entity.message.msgcount;

import android.support.annotation.Keep;

/**
 * Result of cs/app/imMsg.getMsgCount: the number of messages after the last-read one.
 */
@Keep
public class MsgCountResponse {

    private long count;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}

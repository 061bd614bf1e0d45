/*
 * JSON object that keeps conversation extension values by key, with typed access to the last-read
 * timestamp.
 */
package cn.gardero.im.core.entity.extension;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class ConversationExtensions extends JSONObject {

    /**
     * 最后一次已读时间戳
     */
    public static final String IM_SDK_CONVERSATION_LAST_READ_TIME = "im_sdk_conversation_last_read_time";

    @JSONField(name = IM_SDK_CONVERSATION_LAST_READ_TIME)
    public void setLastReadTime(long time) {
        put(IM_SDK_CONVERSATION_LAST_READ_TIME, time);
    }

    @JSONField(name = IM_SDK_CONVERSATION_LAST_READ_TIME)
    public long getLastReadTime() {
        // getLongValue returns 0 when the key is absent, so 0 means no read time was recorded.
        return getLongValue(IM_SDK_CONVERSATION_LAST_READ_TIME);
    }
}

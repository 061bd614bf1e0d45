/*
 * Keeps the recall type as an ordinary JSONObject entry under one key, so the getter and setter
 * share that key.
 */
package cn.gardero.im.core.entity.message.extension;

import cn.gardero.im.core.entity.MessageDirection;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class MessageExtensions extends JSONObject {

    public static final String IM_SDK_RECALL_TYPE = "im_sdk_recall_type";

    @JSONField(name = IM_SDK_RECALL_TYPE)
    public void setRecallType(@MessageDirection int messageDirection) {
        put(IM_SDK_RECALL_TYPE, messageDirection);
    }

    @MessageDirection
    @JSONField(name = IM_SDK_RECALL_TYPE)
    public int getRecallType() {
        // An object that was never given a recall type yields 0 here, because fastjson's
        // getIntValue maps a missing key to 0.
        return getIntValue(IM_SDK_RECALL_TYPE);
    }
}

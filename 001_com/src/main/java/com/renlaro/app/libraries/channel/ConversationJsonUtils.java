package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.ConversationInfo;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the extension column of a stored conversation: the business data and the IM SDK's own
 * data under the keys that ConversationConverter reads back.
 */
public class ConversationJsonUtils {

    public static String toJson(ConversationInfo info) {
        Map<String, Object> map = new HashMap<>(2);
        if (info.getRemoteData() != null) {
            map.put(ChatConstants.ExtraKeys.businessKey, info.getRemoteData());
        }
        if (info.getInternalData() != null) {
            map.put(ChatConstants.ExtraKeys.imSdkKey, info.getInternalData());
        }
        return JSON.toJSONString(map);
    }
}

package com.renlaro.app.libraries.channel;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.attitude.MessageAttribute;

/**
 * Adds or removes an attribute (a reaction) on a message.
 */
public interface ActionTarget {

    void addAttribute(MessageInfo messageInfo, String messageAttribute, DataResultCallback<String> resultCallback);

    void removeAttribute(MessageInfo messageInfo, MessageAttribute messageAttribute, DataResultCallback<String> resultCallback);
}

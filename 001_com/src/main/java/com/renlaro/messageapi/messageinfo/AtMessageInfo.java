/*
 * Works out whether one received message mentions everyone or the current account, and records the
 * message's index so the mention can be found later. getAtText then gives the label shown for that
 * kind of mention.
 */
package com.renlaro.messageapi.messageinfo;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageData;

import com.renlaro.app.libraries.channel.ServiceLocator;

public class AtMessageInfo {

    public static final int AT_NONE = 0;
    public static final int AT_ALL = 1;
    public static final int AT_SELF = 2;

    /**
     * hasAt treats any value above AT_NONE as a mention, so both AT_ALL and AT_SELF count.
     */
    public int atType = AT_NONE;
    public int messageIndex; // 艾特消息的位置

    public boolean hasAt() {
        return atType > AT_NONE;
    }

    /**
     * Any type other than AT_ALL or AT_SELF yields an empty string.
     */
    public String getAtText() {
        switch (atType) {
            case AT_ALL:
                return "@\u6240\u6709\u4eba";
            case AT_SELF:
                return "\u6709\u4eba@\u6211";
        }
        return "";
    }

    /**
     * Returns null for messages that are not refer messages. A message with no atUids list keeps
     * AT_NONE. "all" is checked before the account uid, so a list holding both yields AT_ALL. The
     * uid is compared as its decimal string.
     */
    public static AtMessageInfo fromMessageInfo(MessageInfo info) {
        Object object = info.getDataObject();
        if (!info.isReferMessage()) {
            return null;
        }
        AtMessageInfo atMessageInfo = new AtMessageInfo();
        MessageData data = (MessageData) object;
        if (data.atUids != null) {
            if (data.atUids.contains("all")) {
                atMessageInfo.atType = AT_ALL;
                atMessageInfo.messageIndex = info.getIndex();
            } else if (data.atUids.contains("" + ServiceLocator.getAccountService().getUid())) {
                atMessageInfo.atType = AT_SELF;
                atMessageInfo.messageIndex = info.getIndex();
            } else {
                atMessageInfo.atType = AT_NONE;
            }
        }
        return atMessageInfo;
    }
}

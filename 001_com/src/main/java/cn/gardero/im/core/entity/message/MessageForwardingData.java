/*
 * Merged-forward payload: a title plus an ordered list of copied messages.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

import cn.gardero.im.core.entity.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并转发消息
 */
@Keep
public class MessageForwardingData extends MessageData {
    /**
     * 合并转发消息的名字
     */
    public String name;

    public List<MessageInfo> list = new ArrayList<>();


    /**
     * Ignores null, and creates the list again if deserialization left it null. The stored item is
     * a clone, so the caller's message stays separate.
     */
    public void addMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(message.clone());
    }

    /**
     * Returns null for a negative or too-large index; the stored item is returned as is, not
     * copied.
     */
    public MessageInfo getMessage(int index) {
        if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }
}

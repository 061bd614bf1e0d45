package cn.gardero.im.core.message;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;

import java.util.List;

/**
 * 消息列表 回调
 */
public interface MessageListCallback {
    /**
     * 回调消息列表
     */
    void onMessagesLoaded(MessageList messageList, int loadMode, List<MessageInfo> messageSubList);
}

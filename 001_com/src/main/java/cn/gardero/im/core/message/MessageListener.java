/*
 * Callback contract for message changes, registered through MessageDispatcher.addListener. It
 * covers single and batch updates, removals, message pairs and per-conversation state strings,
 * each tagged with a bizType or a chat type.
 */
package cn.gardero.im.core.message;

import android.util.Pair;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.MessageInfo;

import java.util.List;

public interface MessageListener {

    void onMessageUpdated(String bizType, MessageInfo messageInfo);

    void onMessagesUpdated(String bizType, List<MessageInfo> histories);

    void onMessagesRemoved(String bizType, List<MessageInfo> mergedMessages);

    void onMessagePair(String bizType, MessageInfo left, Pair<MessageInfo, MessageInfo> pair);

    void onMessageState(String fid, @ChatType int chatType, String st);

    void onPairResult(String bizType, @ChatType int chatType, String convId, Pair<MessageInfo, MessageInfo> pair);

}

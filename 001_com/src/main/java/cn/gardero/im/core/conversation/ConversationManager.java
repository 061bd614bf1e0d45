package cn.gardero.im.core.conversation;

import android.support.annotation.NonNull;

import cn.gardero.im.core.entity.ChatType;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.strategy.MergeType;

import com.renlaro.app.libraries.channel.ActionCallback;
import com.renlaro.app.libraries.channel.ConversationCallbacks;
import com.renlaro.app.libraries.channel.ConversationListener;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.app.libraries.channel.ImResultCallback;
import com.renlaro.app.libraries.channel.UnreadCountListener;

import java.util.Map;

/**
 * The conversation part of the chat API.
 */
public interface ConversationManager extends ConversationCallbacks {

    void subscribeSummaries(QueryCallback<ConversationEvent> callback);

    void reportSummaryShown(ConversationEvent event);

    void fetchConversationInfo(@ChatType int chatType, String targetId, @NonNull QueryCallback<ConversationInfo> callback);

    void requestConversation(ConversationIdentity conversationId, ImResultCallback<ConversationInfo> callback);

    void setConversationDraft(ConversationIdentity conversationId, ActionCallback completion);

    void resetConversationDraft(ConversationIdentity conversationId, ActionCallback completion);

    void clearUnreadCount(@ChatType int chatType, String targetId);

    void clearConversation(@ChatType int chatType, String targetId);

    void clearAll(@ChatType int chatType, String targetId);

    void removeConversation(@ChatType int chatType, String targetId);

    @Deprecated
    void archiveConversation(@ChatType int chatType, String targetId);

    void openConversation(ConversationIdentity conversationId);

    void closeConversation(ConversationIdentity conversationId);

    void markConversationRead(ConversationIdentity conversationId);

    void deleteConversation(ConversationIdentity conversationId);

    void stickConversation(ConversationIdentity conversationId, int mode, ActionCallback callback);

    void muteConversation(ConversationIdentity conversationId, int mode, ActionCallback callback);

    void applyExtra(ConversationIdentity conversationId, Map<String, Object> extra, MergeType mode, ImResultCallback<Map<String, Object>> callback);

    void removeExtra(ConversationIdentity conversationId, Map<String, Object> extra, MergeType mode, ImResultCallback<Map<String, Object>> callback);

    ConversationInfo getCurrentConversation();

    ConversationIdentity getOpenIdentity();

    int getUnreadTotal();

    int queryRemindType(@ChatType int chatType, String targetId);

    void queryUnreadTotal(@NonNull QueryCallback<Integer> callback);

    void queryUnreadCount(@ChatType int chatType, String targetId, @NonNull QueryCallback<Integer> callback);

    @Deprecated
    void addConversationInfo(ConversationInfo conversationInfo);

    @Deprecated
    void mergeConversationInfo(ConversationInfo conversationInfo, MergeType mode);

    void registerListener(ConversationListener listener);

    void unregisterListener(ConversationListener listener);

    void registerObserver(UnreadCountListener listener);

    void unregisterObserver(UnreadCountListener listener);
}

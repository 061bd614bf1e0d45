/*
 * Serves one conversation's message history as a paged data source, keyed by that conversation's
 * chat type and target id. loadMessages answers from cachedInfo when it is set, and otherwise asks
 * MessageCenter's chat API for messages.
 */
package com.renlaro.app.im.message.model;

import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;

import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PagedDataSource;
import com.renlaro.app.libraries.channel.QueryCallback;
import com.renlaro.messageapi.MessageCenter;

import java.util.List;

/**
 * Page loading is not served here: loadFirstPage and loadNextPage do nothing and hasNext always reports
 * no more.
 */
public class MessageHistoryModel implements PagedDataSource<MessageInfo, List<Long>> {

    private ConversationInfo conversation;
    private MessageList cachedInfo;

    public MessageHistoryModel(ConversationInfo conversation) {
        this.conversation = conversation;
    }

    public void loadMessages(final QueryCallback<MessageList> callback) {
        // A non-null cached list is handed back synchronously, before any request is made.
        if (cachedInfo != null) {
            callback.onQueryFinish(cachedInfo);
            return;
        }

        // Requests 10 messages for this conversation; the result arrives in the anonymous
        // callback, which passes it to handleMessages.
        MessageCenter.getInstance().getChatApi().fetchMessages(conversation.getChatType(), conversation.getTargetId(), 10, new QueryCallback<MessageList>() {
            @Override
            public void onQueryFinish(MessageList cachedInfo) {
                handleMessages(cachedInfo);
            }

            public void handleMessages(MessageList cachedInfo) {

            }

        });
    }

    @Override
    public void loadFirstPage(boolean isRefresh, PagedCallback<MessageInfo, List<Long>> callback) {
    }

    @Override
    public void loadNextPage(PagedCallback<MessageInfo, List<Long>> callback) {

    }

    @Override
    public boolean hasNext() {

        return false;
    }
}

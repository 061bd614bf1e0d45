package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Pair;

import cn.gardero.im.core.conversation.ConversationModule;
import cn.gardero.im.core.entity.ConversationEvent;
import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;
import cn.gardero.im.core.message.MessageDataProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Conversation list, local store: a message saved in the chat database becomes its
 * conversation's last message, as the message model hands it on, and shows in the conversation
 * module's list; pin and mute are read back from the conversation table by a fresh module, and a
 * deleted conversation no longer shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationListStoreTest {

    @Test
    public void storedMessageShowsInTheConversationList() throws Exception {
        SdkContext sdk = new SdkContext();
        sdk.setContext(RuntimeEnvironment.getApplication());
        sdk.setUserId("1001");
        sdk.setChannelFactory(new DefaultExecutorProvider());
        ModuleRegistry.getInstance().init(sdk);
        ConversationModule conversations = new ConversationModule(sdk);
        final MessageDataProcessor store = new MessageDataProcessor(sdk);

        MessageInfo message = new MessageInfo(1, "1002");
        message.setMessageId("m-1");
        message.setData("hello");
        message.setSendTime(1000L);
        store.saveMessage("1001", message);
        // What the message model does when a conversation's messages change.
        store.getMessagePair("1001", 1, "1002", new DataResultCallback<Pair<MessageInfo, MessageInfo>>() {
            @Override
            public void onSuccess(Pair<MessageInfo, MessageInfo> pair) {
                store.updateConversationLastMessages("1001", 1, "1002", pair);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        ConversationInfo shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            Thread.sleep(100);
            shown = find(conversations);
        }
        assertNotNull(shown);
        assertEquals("hello", shown.getMessageData());

        ConversationIdentity id = shown.getConversationIdentity();
        conversations.stickConversation(id, ChatConstants.SetMode.on, new NoOp());
        conversations.muteConversation(id, ChatConstants.ClearMode.on, new NoOp());
        ConversationInfo read = find(new ConversationModule(sdk));
        assertEquals("m-1", read.getMessageId());
        assertEquals(1, read.getPosition());
        assertEquals(1, read.getRemindType());

        new ConversationModule(sdk).deleteConversation(id);
        assertNull(find(new ConversationModule(sdk)));
    }

    private static ConversationInfo find(ConversationModule module) {
        final AtomicReference<ConversationEvent> list = new AtomicReference<>();
        module.subscribeSummaries(new QueryCallback<ConversationEvent>() {
            @Override
            public void onQueryFinish(ConversationEvent result) {
                list.set(result);
            }
        });
        return list.get().findConversation(1, "1002");
    }

    private static class NoOp implements ActionCallback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int errorCode, String errorMessage, Object... args) {
            throw new AssertionError(errorMessage);
        }
    }
}

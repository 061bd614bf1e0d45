package com.renlaro.app.im.message;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.conversation.ConversationIdentity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.libraries.channel.ActionCallback;
import com.renlaro.app.libraries.channel.ConversationConverter;
import com.renlaro.app.libraries.channel.ImSdk;
import com.renlaro.app.libraries.channel.ModuleRegistry;
import com.renlaro.app.libraries.channel.ImResultCallback;
import com.renlaro.messageapi.MessageCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Pinned and muted chats: setting them sends userConfig.stick/mute, and after a new
 * login the conversations read them back from the server (userConfig.list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedMutedChatTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    private static final ActionCallback NONE = new ActionCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int errorCode, String errorMessage, Object... args) {
        }
    };

    private static ConversationInfo chat(String targetId) throws Exception {
        ConversationInfo[] found = new ConversationInfo[1];
        MessageCenter.getInstance().getConversationStore().fetchConversationInfo(1, targetId, info -> found[0] = info);
        return ImAppRule.await(() -> found[0]);
    }

    @Test
    public void aPinnedAndMutedChatIsStillSoAfterANewLogin() throws Exception {
        String[] bob = im.user("13800000195", "Bob");
        String[] ann = im.user("13800000194", "Ann");
        im.loggedIn("13800000194", "Ann");
        ConversationIdentity id = ConversationIdentity.obtain(1, bob[0]);
        MessageCenter.getInstance().getConversationStore().requestConversation(id, new ImResultCallback<ConversationInfo>() {
            @Override
            public void onResult(ConversationInfo value) {
            }

            @Override
            public void onError(int errorCode, String errorMessage, Object... args) {
            }
        });
        MessageCenter.getInstance().getConversationStore().stickConversation(id, 1, NONE);
        MessageCenter.getInstance().getConversationStore().muteConversation(id, 1, NONE);
        ImAppRule.await(() -> {
            JSONArray configs = im.post("cs/app/userConfig.list", ann[1], new JSONObject()).getJSONArray("configs");
            JSONObject o = configs.isEmpty() ? null : configs.getJSONObject(0).getJSONObject("option");
            return o != null && o.getBooleanValue("stick") && o.getBooleanValue("mute") ? o : null;
        });
        assertEquals(bob[0], im.post("cs/app/userConfig.list", ann[1], new JSONObject()).getJSONArray("configs")
                .getJSONObject(0).getString("targetId"));

        // On a device that never had them (this chat's row unpinned and unmuted), she logs out and in.
        ConversationInfo row = chat(bob[0]);
        row.setPosition(0);
        row.setRemindType(0);
        ModuleRegistry.getInstance().getChatModule().getStore()
                .insertConversation(ConversationConverter.toConversationEntity(ann[0], row));
        ImSdk.getInstance().stop();
        ImSdk.getInstance().login(ann[0]);
        ImAppRule.await(() -> chat(bob[0]).getPosition() == 1 ? true : null);
        assertEquals(1, chat(bob[0]).getRemindType());
    }
}

package com.renlaro.app.im.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageForwardingData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.im.util.DetailFragmentFactory;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.model.im.MessageForwardMenu;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "转发" in a chat message's long-press menu opens the recent-chat picker (route
 * share_recent_conversation); the chat picked there gets the message, confirmed in the forward
 * dialog and sent through the IM. Messages forwarded together (多选, 转发) arrive as one bundle,
 * which a tap opens on its page of the forwarded messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class ForwardTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    private ActivityController<? extends Activity> picker;

    @After
    public void closePages() {
        if (picker != null && !picker.get().isDestroyed()) {
            picker.pause().stop().destroy();
        }
        ChatScreensTest.closePages();
        ServiceLocator.setImDetailProvider(null);
    }

    @Test
    public void aMessageIsForwardedToThePickedChat() throws Exception {
        long bob = im.signUp("13800000082", "bob");
        long carl = im.signUp("13800000083", "carl");
        long ann = im.loggedIn("13800000081", "ann");
        MessageCenter.getInstance().getChatApi().insertMessages(Arrays.asList(
                text(carl, "hi ann"), text(bob, "look here")));
        View chat = ChatScreensTest.open(PageType.imMessageListPage.targetClassName,
                new BundleBuilder().putString("targetId", String.valueOf(bob)).getBundle());
        ChatScreensTest.awaitTexts(chat, "look here");

        ChatScreensTest.pick(chat, "look here", "转发");
        // The picker opens in the host activity the app starts, created here as Android would.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        picker = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        View list = picker.get().getWindow().getDecorView();
        ChatScreensTest.awaitTexts(list, "carl");
        View row = ChatScreensTest.find(list, "carl");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Picking closes the picker, which hands its result back to the chat.
        AppTestHost.idle();
        picker.pause().stop().destroy();
        AppTestHost.idle();
        ShadowDialog.getLatestDialog().findViewById(com.renlaro.app.im.R.id.btn_confirm).performClick();

        // The IM server has it, from Ann to Carl.
        JSONObject sent = ImAppRule.await(() -> {
            List<JSONObject> kept = im.server("conversation", ClassParameter.from(String.class, String.valueOf(carl)),
                    ClassParameter.from(int.class, 1), ClassParameter.from(String.class, String.valueOf(ann)));
            return kept.isEmpty() ? null : kept.get(kept.size() - 1);
        });
        assertEquals(String.valueOf(ann), sent.getString("appUid"));
        assertTrue(sent.getString("data").contains("\"look here\""));
    }

    @Test
    public void aForwardedBundleOpensOnItsMessages() throws Exception {
        long bob = im.signUp("13800000085", "bob");
        long carl = im.signUp("13800000086", "carl");
        im.loggedIn("13800000084", "ann");
        ServiceLocator.register(new DetailFragmentFactory());
        MessageForwardingData bundle = new MessageForwardingData();
        bundle.name = "bob's picks";
        bundle.addMessage(text(carl, "from carl"));
        MessageInfo forwarded = text(bob, null);
        forwarded.setDataType("forwarding");
        forwarded.setData(JsonUtils.toJsonString(bundle));
        MessageCenter.getInstance().getChatApi().insertMessages(Arrays.asList(forwarded));
        View chat = ChatScreensTest.open(PageType.imMessageListPage.targetClassName,
                new BundleBuilder().putString("targetId", String.valueOf(bob)).getBundle());
        ChatScreensTest.awaitTexts(chat, "bob's picks");

        View title = ChatScreensTest.find(chat, "bob's picks");
        while (title.getId() != com.renlaro.app.im.R.id.message_content_container) {
            title = (View) title.getParent();
        }
        title.performClick();
        // Its page lists the forwarded messages, with no send bar: nothing is sent from there.
        View page = AppTestHost.nextStarted().getWindow().getDecorView();
        ChatScreensTest.awaitTexts(page, "from carl");
        assertEquals(View.GONE, page.findViewById(com.renlaro.app.im.R.id.sendBarInclude).getVisibility());
    }

    /**
     * A post forwarded to a group's chat (a post's 更多 → 转发 opens this page with it): picking the
     * chat joins its IM group (im.group.join), and once confirmed the post is in the chat, read back
     * by another member.
     */
    @Test
    public void aPostIsForwardedToAGroupsChat() throws Exception {
        String[] bob = im.user("13800000088", "bob");
        long ann = im.loggedIn("13800000087", "ann");
        JSONObject group = im.server("addSocialGroup", ClassParameter.from(String.class, "StarClub"),
                ClassParameter.from(long.class, 7L), ClassParameter.from(String.class, "Star"));
        JSONObject join = new JSONObject();
        join.put("socialGroupId", group.getLongValue("id"));
        im.post("client/1/socialGroup.join", bob[1], join);
        MessageForwardMenu channels = new MessageForwardMenu();
        channels.mMenuItems = new ArrayList<>(Arrays.asList(new MessageForwardMenuItem()));
        channels.mMenuItems.get(0).groupId = group.getLongValue("groupId");
        channels.mMenuItems.get(0).displayString = "StarClub";
        ContentMessageContent post = new ContentMessageContent();
        post.content = text(ann, "forward me");
        View page = ChatScreensTest.open(PageType.shareInGroupPage.targetClassName, new BundleBuilder()
                .putParcelable("group_forward_chan_list", channels).putParcelable("content", post).getBundle());
        ChatScreensTest.awaitTexts(page, "StarClub");
        View row = ChatScreensTest.find(page, "StarClub");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ImAppRule.await(ShadowDialog::getLatestDialog).findViewById(com.renlaro.app.im.R.id.btn_confirm).performClick();

        JSONObject history = new JSONObject();
        history.put("chatType", 2);
        history.put("targetId", group.getString("groupId"));
        JSONObject card = ImAppRule.await(() -> {
            JSONArray list = im.post("cs/app/imMsg.listHistory", bob[1], history).getJSONArray("list");
            return list.isEmpty() ? null : list.getJSONObject(0);
        });
        assertEquals(String.valueOf(ann), card.getString("appUid"));
        assertTrue(card.getString("data").contains("forward me"));
    }

    private static MessageInfo text(long from, String content) {
        MessageInfo info = new MessageInfo(1, String.valueOf(from));
        info.setMessageId("m-" + from);
        info.setAppUid(String.valueOf(from));
        info.setDataType("text");
        info.setData("{\"content\":\"" + content + "\"}");
        info.setState(2);
        info.setSendTime(System.currentTimeMillis());
        return info;
    }
}

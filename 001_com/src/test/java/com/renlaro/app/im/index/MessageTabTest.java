package com.renlaro.app.im.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.gardero.im.core.entity.ConversationInfo;
import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.R;
import com.renlaro.app.im.index.model.ConversationItem;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.uikit.ptr.PtrFrameLayout;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The message tab (IMIndexFragment of type 0): it shows the stored conversations
 * and the system-message row with the unread count the server's summary gives; once the system
 * message list was read, the server counts none unread. The replies to me (route
 * im_reply_me): another user's reply to the user's post is listed there, and counts as read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class MessageTabTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @After
    public void closePages() {
        ChatScreensTest.closePages();
    }

    @Test
    public void showsConversationsAndSystemMessageSummary() throws Exception {
        long team = im.signUp("13800000081", "renlaro team");
        long ann = im.loggedIn("13800000082", "ann");
        sysMessage(ann, team, "welcome");
        sysMessage(ann, team, "new season");
        MessageInfo last = new MessageInfo(1, "1099");
        last.setMessageId("m1");
        last.setAppUid("1099");
        last.setDataType("text");
        last.setData("{\"content\":\"see you\"}");
        last.setState(2);
        ConversationInfo chat = new ConversationInfo(1, "1099");
        chat.setModifyTime(System.currentTimeMillis());
        chat.setLastMessage(last);
        MessageCenter.getInstance().getConversationStore().addConversationInfo(chat);

        Bundle tab = new BundleBuilder().putInt("type", 0).getBundle();
        ChatScreensTest.awaitTexts(ChatScreensTest.open(PageType.imIndexPage.targetClassName, tab),
                "renlaro team", "new season", "2", "see you");
        ChatScreensTest.closePages();

        ChatScreensTest.awaitTexts(ChatScreensTest.open(PageType.imSysMessageListPage.targetClassName, new Bundle()),
                "welcome", "new season");
        ChatScreensTest.closePages();
        View page = ChatScreensTest.open(PageType.imIndexPage.targetClassName, tab);
        ChatScreensTest.awaitTexts(page, "renlaro team");
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        for (Object row : ((ReplyAdapter<?>) rows.getAdapter()).getModel()) {
            if ("system".equals(((ConversationItem) row).type)) {
                assertEquals(0, ((ConversationItem) row).unreadCount);
            }
        }
    }

    @Test
    public void repliesToMyPostAreListedAndRead() throws Exception {
        String[] ann = im.user("13800000083", "ann");
        String[] bob = im.user("13800000084", "bob");
        JSONObject post = new JSONObject();
        post.put("channelId", 83);
        post.put("content", "{\"dataType\":\"text\",\"data\":\"{\\\"content\\\":\\\"my build\\\"}\"}");
        JSONObject reply = new JSONObject();
        reply.put("contentId", im.post("client/1/content.add", ann[1], post).getLongValue("contentId"));
        reply.put("replyContent", "{\"dataType\":\"text\",\"data\":\"{\\\"content\\\":\\\"nice one\\\"}\"}");
        im.post("client/1/content.reply", bob[1], reply);
        im.loggedIn("13800000083", "ann");

        Bundle tab = new BundleBuilder().putInt("type", 0).getBundle();
        ChatScreensTest.awaitTexts(ChatScreensTest.open(PageType.imIndexPage.targetClassName, tab), "回复我的", "1");
        ChatScreensTest.closePages();
        ChatScreensTest.awaitTexts(ChatScreensTest.open(PageType.imReplyMePage.targetClassName, new Bundle()),
                "bob", "nice one", "my build");
        ChatScreensTest.closePages();
        // The listing read them: a fresh tab's reply row (its only row) counts none.
        View page = ChatScreensTest.open(PageType.imIndexPage.targetClassName, tab);
        ChatScreensTest.awaitTexts(page, "回复我的");
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        assertEquals(0, ((ConversationItem) ((ReplyAdapter<?>) rows.getAdapter()).getModel().get(0)).unreadCount);
    }

    @Test
    public void aPullOnNoRepliesEndsItsRefresh() throws Exception {
        im.loggedIn("13800000085", "cat");
        View page = ChatScreensTest.open(PageType.imReplyMePage.targetClassName, new Bundle());
        ImAppRule.await(() -> page.findViewById(R.id.state_view) != null
                && ((StateView) page.findViewById(R.id.state_view)).getState() == StateView.ContentState.EMPTY ? page : null);
        PtrFrameLayout ptr = page.findViewById(R.id.ptr_view);
        ptr.autoRefresh();
        assertTrue(ptr.isRefreshing());
        // The frame scrolls by posting itself, so the app's clock moves on between its steps; the
        // server's answer comes in real time.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; ptr.isRefreshing() && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(10);
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        assertFalse(ptr.isRefreshing());
    }

    private void sysMessage(long to, long from, String text) {
        JSONObject content = new JSONObject();
        content.put("type", 1);
        content.put("text", text);
        im.server("addSysMessage", ClassParameter.from(long.class, to), ClassParameter.from(long.class, from),
                ClassParameter.from(JSONObject.class, content));
    }
}

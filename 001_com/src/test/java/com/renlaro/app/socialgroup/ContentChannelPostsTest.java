package com.renlaro.app.socialgroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.renlaro.app.AppNavigationHandler;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ImChatExchangeTest;
import com.renlaro.app.libraries.channel.MessageStatusListener;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.model.im.ContentMessageContent;
import com.renlaro.app.model.im.MessageForwardMenu;
import com.renlaro.app.model.im.MessageForwardMenuItem;
import com.renlaro.app.socialgroup.fragment.ContentChannelForwardFragment;
import com.renlaro.app.socialgroup.fragment.ContentChannelListFragment;
import com.renlaro.app.socialgroup.model.ContentChannelDetailModel;
import com.renlaro.app.socialgroup.model.ContentListModel;
import com.renlaro.app.socialgroup.model.pojo.ContentChannelItem;
import com.renlaro.app.socialgroup.model.pojo.ContentReply;
import com.renlaro.app.socialgroup.model.pojo.PostContentResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.renlaro.messageapi.MessageCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 3 and 4 (content channel, post detail): a post made in a channel is listed by the channel,
 * and read by another user, whose reply is read back with the post's detail (and the other way
 * round); the replacement server keeps both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class ContentChannelPostsTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private long uid;

    @Before
    public void setUp() {
        uid = server.signedUp("13800000031").getLongValue("userId");
        ChannelHost.NON_CORE.setHost(NGEnv.ONLINE, ChannelHost.CORE.getHost(NGEnv.ONLINE));
    }

    @After
    public void closePages() {
        ChatScreensTest.closePages();
    }

    private static MessageInfo text(String content) {
        MessageInfo message = new MessageInfo();
        message.setDataType("text");
        message.setData("{\"content\":\"" + content + "\"}");
        return message;
    }

    private static <T> DataResultCallback<T> into(Object[] out) {
        return new DataResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out[0] = data;
            }

            @Override
            public void onFailure(String code, String message) {
                out[0] = "failed " + code;
            }
        };
    }

    private static <T> PagedCallback<T, Void> pagedInto(Object[] out) {
        return new PagedCallback<T, Void>() {
            @Override
            public void onSuccess(T data, Void ignored) {
                out[0] = data;
            }

            @Override
            public void onFailure(String code, String message) {
                out[0] = "failed " + code;
            }
        };
    }

    private long post(ContentListModel channel, String content) throws Exception {
        Object[] out = new Object[1];
        channel.postContent(text(content), into(out));
        return ((PostContentResult) AccountServerRule.await(() -> out[0])).contentId;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPostIsListedByItsChannel() throws Exception {
        ContentListModel channel = new ContentListModel(31);
        long first = post(channel, "first");
        long second = post(channel, "second");

        Object[] out = new Object[1];
        channel.loadFirstPage(true, pagedInto(out));
        List<ContentChannelItem> items = (List<ContentChannelItem>) AccountServerRule.await(() -> out[0]);
        assertEquals(2, items.size());
        assertEquals(second, items.get(0).contentId);
        assertEquals(first, items.get(1).contentId);
        assertEquals("{\"content\":\"first\"}", items.get(1).content.getData());
        assertEquals(31, channel.getChannelId());
        assertEquals(false, channel.hasNext());
    }

    /** What Bob's own app sends the server, with his ticket; the answer's data. */
    private JSONObject asBob(String api, JSONObject data) throws Exception {
        String mobile = "13800000032";
        data.put("cgTicket", server.<JSONObject>server("loginWithSms", ClassParameter.from(String.class, mobile),
                ClassParameter.from(String.class, server.<String>server("newSmsCode", ClassParameter.from(String.class, mobile))))
                .getString("cgTicket"));
        int port = Integer.parseInt(ChannelHost.CORE.getHost(NGEnv.ONLINE).replaceAll(".*:", ""));
        JSONObject reply = ImChatExchangeTest.post(port, api, data);
        assertEquals(reply.toJSONString(), 2000000, reply.getJSONObject("state").getIntValue("code"));
        return reply.getJSONObject("data");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPostAndRepliesAreReadBackByTheOtherUser() throws Exception {
        long contentId = post(new ContentListModel(32), "question");
        // Bob reads Ann's post in the channel and answers it.
        JSONObject query = new JSONObject();
        query.put("channelId", 32);
        assertEquals(contentId, asBob("client/1/content.list", query).getJSONArray("list").getJSONObject(0).getLongValue("contentId"));
        JSONObject answer = new JSONObject();
        answer.put("contentId", contentId);
        answer.put("replyContent", JSON.toJSONString(text("answer")));
        asBob("client/1/content.reply", answer);

        // Ann reads his reply with the post's detail, and thanks him.
        ContentChannelDetailModel detail = new ContentChannelDetailModel(contentId);
        Object[] out = new Object[1];
        detail.loadContentDetail(10, pagedInto(out));
        List<ContentReply> replies = (List<ContentReply>) AccountServerRule.await(() -> out[0]);
        assertEquals(1, replies.size());
        assertEquals("{\"content\":\"answer\"}", replies.get(0).replyContent.data.getData());
        Object[] sent = new Object[1];
        detail.postReply(text("thanks"), 0, into(sent));
        assertEquals(Long.class, AccountServerRule.await(() -> sent[0]).getClass());
        JSONObject thread = new JSONObject();
        thread.put("contentId", contentId);
        JSONObject thanks = asBob("client/1/content.replyList", thread).getJSONArray("replyList").getJSONObject(1);
        assertEquals(uid, thanks.getJSONObject("replyerInfo").getLongValue("userId"));
        assertEquals("{\"content\":\"thanks\"}", thanks.getJSONObject("replyContent").getJSONObject("data").getString("data"));

        // A post that does not exist is the server's error, and nothing is kept.
        Object[] missing = new Object[1];
        new ContentChannelDetailModel(contentId + 1000).loadContentDetail(10, pagedInto(missing));
        assertEquals("failed 200AES4040001#null", AccountServerRule.await(() -> missing[0]));
    }

    @Test
    public void theChannelPageShowsAPostsAuthorAndText() throws Exception {
        server.<JSONObject>server("user", ClassParameter.from(long.class, uid)).put("nickname", "Ann");
        post(new ContentListModel(33), "hello channel");
        MessageCenter.init(RuntimeEnvironment.getApplication());

        View page = ChatScreensTest.open(ContentChannelListFragment.class.getName(),
                new BundleBuilder().putLong("socialChannelId", 33).getBundle());
        ChatScreensTest.awaitTexts(page, "Ann", "hello channel");
    }

    /** A post's 更多 menu: a finger on 转发 opens the forward page with the group's channels to pick. */
    @Test
    public void aPostIsForwardedToTheGroupsChannels() throws Exception {
        post(new ContentListModel(34), "forward me");
        MessageCenter.init(RuntimeEnvironment.getApplication());
        MessageForwardMenu channels = new MessageForwardMenu();
        channels.mMenuItems = new ArrayList<>();
        channels.mMenuItems.add(new MessageForwardMenuItem());
        channels.mMenuItems.get(0).groupId = 35;
        Bundle[] opened = new Bundle[1];
        Navigation.setDelegate(new AppNavigationHandler() {
            @Override
            public Navigation.Action transformAction(Navigation.Action action) {
                opened[0] = action.params;
                return null;
            }
        });
        try {
            View page = ChatScreensTest.open(ContentChannelListFragment.class.getName(), new BundleBuilder()
                    .putLong("socialChannelId", 34).putParcelable("imForwardMenu", channels).getBundle());
            ChatScreensTest.awaitTexts(page, "forward me");
            page.findViewById(R.id.iv_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View item = ChatScreensTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "转发");
            int[] at = new int[2];
            item.getLocationInWindow(at);
            long now = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                item.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                        at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f, 0));
            }
            MessageForwardMenu offered = AccountServerRule.await(() -> opened[0]).getParcelable("group_forward_chan_list");
            assertEquals(1, offered.mMenuItems.size());
        } finally {
            Navigation.setDelegate(null);
        }
    }

    /** The first post in an empty channel shows in its list, no longer under the empty notice. */
    @Test
    public void theFirstPostReplacesTheEmptyNotice() throws Exception {
        MessageCenter.init(RuntimeEnvironment.getApplication());
        View page = ChatScreensTest.open(ContentChannelListFragment.class.getName(),
                new BundleBuilder().putLong("socialChannelId", 36).getBundle());
        ChatScreensTest.awaitTexts(page, "暂无内容");
        ContentChannelListFragment channel = (ContentChannelListFragment) ((FragmentActivity) page
                .findViewById(android.R.id.content).getContext()).getSupportFragmentManager().getFragments().get(0);
        Object[] sent = new Object[1];
        channel.sendMessage(text("first post"), new MessageStatusListener() {
            @Override
            public void onMessageSent(MessageInfo message) {
                sent[0] = message;
            }

            @Override
            public void onMessageFailed(MessageInfo message, int cause, String des) {
                sent[0] = des;
            }
        });
        assertEquals(MessageInfo.class, AccountServerRule.await(() -> sent[0]).getClass());
        ChatScreensTest.awaitTexts(page, "first post");
        assertEquals(false, ChatScreensTest.find(page, "暂无内容").isShown());
    }

    /** The forward page of a posts channel: a label picked, 发布 puts the post in that channel. */
    @Test
    @SuppressWarnings("unchecked")
    public void aForwardedPostReachesTheTargetChannel() throws Exception {
        ContentMessageContent content = new ContentMessageContent();
        content.contentId = post(new ContentListModel(37), "forward me");
        MessageForwardMenuItem target = new MessageForwardMenuItem();
        target.bizId = 38;
        target.displayString = "news";
        View page = ChatScreensTest.open(ContentChannelForwardFragment.class.getName(), new BundleBuilder()
                .putLong("socialChannelId", 37).putParcelable("forward_item", target).putParcelable("content", content).getBundle());
        ChatScreensTest.awaitTexts(page, "news", "+ 自定义标签");
        ChatScreensTest.find(page, "+ 自定义标签").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_label_name)).setText("guides");
        ChatScreensTest.find(dialog, "确定").performClick();
        ChatScreensTest.find(page, "发布").performClick();
        AccountServerRule.await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        Object[] out = new Object[1];
        new ContentListModel(38).loadFirstPage(true, pagedInto(out));
        List<ContentChannelItem> items = (List<ContentChannelItem>) AccountServerRule.await(() -> out[0]);
        assertEquals("{\"content\":\"forward me\"}", items.get(0).content.getData());
    }

}

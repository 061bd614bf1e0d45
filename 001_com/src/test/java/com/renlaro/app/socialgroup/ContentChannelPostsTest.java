package com.renlaro.app.socialgroup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSONObject;

import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.ResultCallback6;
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
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.renlaro.messageapi.MessageCenter;

import java.util.List;

/**
 * Jobs 3 and 4 (content channel, post detail): a post made in a channel is listed by the channel,
 * and a reply to it is read back with the post's detail; the replacement server keeps both.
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

    private static <T> ResultCallback6<T> into(Object[] out) {
        return new ResultCallback6<T>() {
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

    @Test
    @SuppressWarnings("unchecked")
    public void aReplyIsReadBackWithThePostsDetail() throws Exception {
        long contentId = post(new ContentListModel(32), "question");
        ContentChannelDetailModel detail = new ContentChannelDetailModel(contentId);
        Object[] sent = new Object[1];
        detail.postReply(text("answer"), 0, into(sent));
        assertEquals(Long.class, AccountServerRule.await(() -> sent[0]).getClass());

        Object[] out = new Object[1];
        detail.loadContentDetail(10, pagedInto(out));
        List<ContentReply> replies = (List<ContentReply>) AccountServerRule.await(() -> out[0]);
        assertEquals(1, replies.size());
        assertEquals(sent[0], replies.get(0).replyContent.replyId);
        assertEquals("{\"content\":\"answer\"}", replies.get(0).replyContent.data.getData());
        assertEquals(1, detail.getContent().replyCount);

        // A post that does not exist is the server's error, and nothing is kept.
        Object[] missing = new Object[1];
        new ContentChannelDetailModel(contentId + 1000).loadContentDetail(10, pagedInto(missing));
        assertEquals(true, ((String) AccountServerRule.await(() -> missing[0])).endsWith("4040001"));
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
}

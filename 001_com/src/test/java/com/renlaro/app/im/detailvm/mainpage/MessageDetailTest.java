package com.renlaro.app.im.detailvm.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.belrador.genericframework.basic.Framework;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;
import cn.gardero.netadapter.protocal.model.PageInfo;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.im.util.DetailFragmentFactory;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.DetailHost;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.messageinfo.PlaceHolderAllCountMsg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Message detail: the detail page that the IM registers for other modules (IMDetailProvider)
 * loads the topic message and its first page of replies from its host (page 1, 10 a page) and
 * shows them under the reply count, in the reply-list page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDetailTest {

    private FragmentActivity activity;

    @After
    public void tearDown() {
        ServiceLocator.setImDetailProvider(null);
        Framework.getInstance().getNavigator().removeActivity(activity);
    }

    @Test
    public void detailLoadsItsReplies() {
        Host host = new Host();
        BaseDetailMainPage main = openDetail(host, null);
        assertTrue(main instanceof MessageDetailMainPage);
        List<MessageInfo> items = main.adapter.getModel();
        // topic, the reply-count placeholder, then the first page of replies
        assertEquals(4, items.size());
        assertEquals("topic", items.get(0).getMessageId());
        assertTrue(items.get(1) instanceof PlaceHolderAllCountMsg);
        assertEquals(Arrays.asList("r1", "r2"), Arrays.asList(items.get(2).getMessageId(), items.get(3).getMessageId()));
        assertEquals(Arrays.asList(1), host.pages);
    }

    @Test
    public void sentReplyKeepsTheReplyCount() {
        BaseDetailMainPage main = openDetail(new Host(), (message, listener) -> listener.onMessageSent(message));
        int count = ((PlaceHolderAllCountMsg) main.adapter.getModel().get(1)).getMsgCount();
        main.sendMessage(message("mine", "{\"content\":\"d\"}"), null);
        shadowOf(Looper.getMainLooper()).idle();

        List<MessageInfo> items = main.adapter.getModel();
        assertTrue(items.get(1) instanceof PlaceHolderAllCountMsg);
        assertEquals(count + 1, ((PlaceHolderAllCountMsg) items.get(1)).getMsgCount());
        assertEquals("mine", items.get(2).getMessageId());
    }

    @Test
    public void failedRepliesPageIsAskedForAgain() {
        Host host = new Host();
        host.failPage = 2;
        MessageDetailMainPage main = (MessageDetailMainPage) openDetail(host, null);
        // The list is scrolled to its end: its footer asks for page 2, which fails once.
        RecyclerView list = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "binding"), "mRecyclerView");
        list.scrollToPosition(main.adapter.getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2), host.pages);
        // The footer's retry asks for page 2 again, whose reply then shows.
        LoadMoreView loadMore = ReflectionHelpers.getField(main, "loadMoreView");
        loadMore.getErrorView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 2), host.pages);
        List<MessageInfo> items = main.adapter.getModel();
        assertEquals("r3", items.get(items.size() - 1).getMessageId());
    }

    private BaseDetailMainPage openDetail(Host host, MessageSender sender) {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        MessageCenter.init(app);
        ServiceLocator.register(new DetailFragmentFactory());
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // The host's part: the framework's activity tells the navigator it is on top.
        Framework.getInstance().getNavigator().pushActivity(activity);
        BaseBizFragment page = ServiceLocator.getImDetailProvider().createDetailFragment(activity, "topic", host, sender, null, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return ((IMDetailLoadingFragment) page).mainPage;
    }

    private static MessageInfo message(String id, String data) {
        MessageInfo info = new MessageInfo(2, "group");
        info.setMessageId(id);
        info.setDataType("text");
        info.setData(data);
        return info;
    }

    private static class Host implements DetailHost {
        final List<Integer> pages = new ArrayList<>();
        int failPage;

        @Override
        public void queryDetail(String messageId, int page, int size, DataResultCallback<TopicMessageDetail> cb) {
            pages.add(page);
            if (page == failPage) {
                failPage = 0;
                cb.onFailure("500", "busy");
                return;
            }
            TopicMessageDetail detail = new TopicMessageDetail();
            detail.topicMessage = message(messageId, "{\"content\":\"topic\",\"replyCount\":3}");
            PageInfo info = new PageInfo();
            info.nextPage = page == 1 ? 2 : 0;
            detail.setPage(info);
            detail.setList(page == 1
                    ? Arrays.asList(message("r1", "{\"content\":\"a\"}"), message("r2", "{\"content\":\"b\"}"))
                    : Arrays.asList(message("r3", "{\"content\":\"c\"}")));
            cb.onSuccess(detail);
        }

        @Override
        public ContentOriginInfo getContentOrigin() {
            return null;
        }

        @Override
        public Bundle getStatInfo() {
            return new Bundle();
        }

        @Override
        public String getStatPrefix() {
            return "im_";
        }
    }
}

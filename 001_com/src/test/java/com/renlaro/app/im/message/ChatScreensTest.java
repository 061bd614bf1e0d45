package com.renlaro.app.im.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;
import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.MessageList;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.cloudgame.CloudGameServiceImpl;
import com.renlaro.app.im.R;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.BlacklistService;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImChatExchangeTest;
import com.renlaro.app.libraries.channel.LineMeManager;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 2 and 4: the one-to-one chat (route im_message_list) and the group chat (loaded by class
 * name, as social groups do) show the history kept in the local chat store; a message's long-press
 * menu copies it and replies to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class ChatScreensTest {

    private static final List<ActivityController<FragmentActivity>> OPENED = new ArrayList<>();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        // The IM of an earlier test (its user, its app's store) is dropped, so init sets it up anew.
        new ImChatExchangeTest().stopIm();
        // User 1001 logged in.
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true
                        : m.getReturnType() == long.class ? 1001L : m.getReturnType() == String.class ? "1001" : null));
        MessageCenter.init(app);
        // Services AppDelegate registers that the chat screens call.
        ServiceLocator.register(new CloudGameServiceImpl());
        ServiceLocator.register(new BlacklistService());
        ServiceLocator.register(new LineMeManager());
    }

    @After
    public void dropServices() {
        closePages();
        ServiceLocator.setAccountService(null);
        ServiceLocator.setLinemeService(null);
        ServiceLocator.setCloudGameService(null);
    }

    @Test
    public void oneToOneChatShowsStoredHistory() {
        store(message(1, "1002", "1002", "m1", "hello ann"), message(1, "1002", "1001", "m2", "hi bob"));
        View page = open(PageType.imMessageListPage.targetClassName, new BundleBuilder().putString("targetId", "1002").getBundle());
        awaitTexts(page, "hello ann", "hi bob");
    }

    @Test
    public void groupChatShowsStoredHistory() {
        store(message(2, "3001", "1002", "g1", "welcome all"));
        View page = open("com.renlaro.app.im.group.GroupChatMessageListFragment",
                new BundleBuilder().putString("imGroupId", "3001").putBoolean("disable_toolbar", true).getBundle());
        awaitTexts(page, "welcome all");
    }

    @Test
    public void longPressMenuCopiesAndReplies() {
        store(message(1, "1003", "1003", "m3", "copy me"));
        View page = open(PageType.imMessageListPage.targetClassName, new BundleBuilder().putString("targetId", "1003").getBundle());
        awaitTexts(page, "copy me");

        pick(page, "copy me", "复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Reply opens the send bar's reply panel on the message.
        View quoted = page.findViewById(R.id.content_area);
        assertFalse(quoted.isShown());
        pick(page, "copy me", "回复");
        for (long end = System.currentTimeMillis() + 5000; !quoted.isShown() && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(quoted.isShown());
        // a text's panel shows no video length
        assertFalse(shows(page, "00:00"));
    }

    @Test
    public void aDraftLeftInAChatIsStillThereAfterAMessageArrives() {
        store(message(1, "1004", "1004", "d1", "first"));
        View page = open(PageType.imMessageListPage.targetClassName, new BundleBuilder().putString("targetId", "1004").getBundle());
        awaitTexts(page, "first");
        ((TextView) page.findViewById(R.id.et_text)).setText("my draft");
        // Leaving the chat saves the draft; the message then changes the conversation list, which
        // reloads the drafts from storage.
        closePages();
        store(message(1, "1004", "1004", "d2", "second"));
        // The reload runs on the IM's worker threads: the wait is in real time.
        SystemClock.sleep(1000);

        page = open(PageType.imMessageListPage.targetClassName, new BundleBuilder().putString("targetId", "1004").getBundle());
        awaitTexts(page, "second", "my draft");
    }

    @Test
    public void aPageOfHistoryWithNoIndexToReachHoldsThePageSize() {
        store(message(1, "1005", "1005", "p1", "one"), message(1, "1005", "1005", "p2", "two"),
                message(1, "1005", "1005", "p3", "three"));
        List<List<MessageInfo>> page = new ArrayList<>();
        MessageCenter.getInstance().getChatApi().fetchMessagePage(1, "1005", -1, -1, 2, page::add);
        for (long end = System.currentTimeMillis() + 5000; page.isEmpty() && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, page.get(0).size());
    }

    /** The pages go as Android ends them, so none is left to run on into the next test. */
    public static void closePages() {
        for (ActivityController<FragmentActivity> page : OPENED) {
            page.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Long-presses the message showing the text and clicks the menu item titled so. */
    public static void pick(View page, String text, String title) {
        View content = find(page, text);
        while (content.getId() != R.id.message_content_container) {
            content = (View) content.getParent();
        }
        assertTrue(content.performLongClick());
        View item = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads the page by class name, as the app does, into an activity of the host's stack (the
     * part HostActivity plays).
     */
    public static View open(String className, Bundle extras) {
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        OPENED.add(page);
        FragmentActivity activity = page.get();
        Framework.getInstance().getNavigator().pushActivity(activity);
        Framework.getInstance().getNavigator().addPageListener(className, fragment -> {
            fragment.setExtras(extras);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commitAllowingStateLoss();
        });
        return activity.getWindow().getDecorView();
    }

    /**
     * History merged into a chat's list keeps a message older than every one shown, at the top.
     */
    @Test
    public void mergedHistoryKeepsAnOlderMessageAtTheTop() {
        MessageList list = new MessageList(1, "1002");
        list.mergeMessages(Arrays.asList(sequenced("m5", 5), sequenced("m6", 6)));
        list.mergeMessages(Arrays.asList(sequenced("m1", 1), sequenced("m7", 7)));
        assertEquals(4, list.size());
        assertEquals("m1", list.get(0).getMessageId());
        assertEquals("m7", list.get(3).getMessageId());
    }

    private static MessageInfo sequenced(String id, long seqNo) {
        MessageInfo info = message(1, "1002", "1002", id, id);
        info.setSeqNo(seqNo);
        return info;
    }

    private static MessageInfo message(int chatType, String targetId, String from, String id, String text) {
        MessageInfo info = new MessageInfo(chatType, targetId);
        info.setMessageId(id);
        info.setAppUid(from);
        info.setDataType("text");
        info.setData("{\"content\":\"" + text + "\"}");
        info.setState(2);
        info.setSendTime(System.currentTimeMillis());
        return info;
    }

    private static void store(MessageInfo... messages) {
        MessageCenter.getInstance().getChatApi().insertMessages(Arrays.asList(messages));
    }

    public static void awaitTexts(View root, String... texts) {
        // Loads run on the app's worker threads: the wait is in real time.
        for (long end = System.currentTimeMillis() + 10000; !showsAll(root, texts) && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(Arrays.toString(texts), showsAll(root, texts));
    }

    public static boolean showsAll(View root, String... texts) {
        for (String text : texts) {
            if (!shows(root, text)) {
                return false;
            }
        }
        return true;
    }

    private static boolean shows(View view, String text) {
        View found = find(view, text);
        return found != null && found.isShown();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

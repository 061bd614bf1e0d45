package com.renlaro.app.previewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.AppTestHost;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.ui.dialog.ListDialog;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.ImChatExchangeTest;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture tapped in a chat opens the previewer over the chat's pictures at the tapped
 * one, which pages between them, and a long press on an image offers to save it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewerTest {

    /** The IM this test logged in goes, so the next test's app starts its own. */
    @After
    public void tearDown() {
        new ImChatExchangeTest().stopIm();
        ServiceLocator.setAccountService(null);
    }

    @Test
    public void aChatPictureOpensAtItselfPagesAndLongPressOffersSaving() throws Exception {
        AppTestHost.agree();
        PageType.mainPage.jump();
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        // User 1001 logs in: the app's IM loads that user's chats.
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true
                        : m.getReturnType() == long.class ? 1001L : m.getReturnType() == String.class ? "1001" : null));
        MessageCenter.getInstance().reload();
        // Three pictures in a one-to-one chat; the newest, at the chat's foot, is tapped.
        List<MessageInfo> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MessageInfo pic = new MessageInfo(1, "1004");
            pic.setMessageId("p" + i);
            pic.setAppUid("1004");
            pic.setDataType("pic");
            pic.setData("{\"url\":\"http://127.0.0.1:18080/img/" + i + ".png\",\"width\":40,\"height\":30}");
            pic.setState(2);
            pic.setSendTime(System.currentTimeMillis() + i);
            pictures.add(pic);
        }
        MessageCenter.getInstance().getChatApi().insertMessages(pictures);
        PageType.imMessageListPage.jumpWithParams(new BundleBuilder().putString("targetId", "1004").getBundle());
        List<View> shown = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; shown.isEmpty() && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(50);
            AppTestHost.idle();
            collect(main.getWindow().getDecorView(), com.renlaro.app.im.R.id.iv_content, shown);
        }
        shown.get(shown.size() - 1).performClick();
        AppTestHost.idle();
        MediaPreviewer previewer = (MediaPreviewer) main.getCurrentFragment();
        ViewPager pager = (ViewPager) ((ViewGroup) previewer.getView()).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(1);
        AppTestHost.idle();
        assertEquals(1, pager.getCurrentItem());
        View page = ((PreviewPagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertTrue(page.performLongClick());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}

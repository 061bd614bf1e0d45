package com.renlaro.app.im.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import cn.gardero.im.core.entity.ConversationInfo;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.im.R;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * Job 3: a conversation kept in the chat store shows in the conversation list (route im_index, the
 * chats of users not followed), and a long press on its row deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationListTest {

    private Activity launcher;
    private ActivityController<? extends Activity> page;

    @After
    public void tearDown() {
        ServiceLocator.setAccountService(null);
        // The page's activity goes as Android ends it, so the next test's page starts its own.
        if (page != null) {
            page.pause().stop().destroy();
        }
        Framework.getInstance().getNavigator().removeActivity(launcher);
    }

    @Test
    public void longPressDeletesConversation() throws Exception {
        ConversationInfo stored = new ConversationInfo(1, "1004");
        stored.setModifyTime(System.currentTimeMillis());
        RecyclerView list = openStrangers(stored).findViewById(R.id.recycler_view);
        for (long end = System.currentTimeMillis() + 10000; list.getChildCount() < 1 && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The newest conversation is the first row.
        int before = list.getAdapter().getItemCount();
        list.getChildAt(0).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() == before && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before - 1, list.getAdapter().getItemCount());
    }

    /** Opens the list of chats with users not followed, as the app does, after storing the conversation. */
    private Activity openStrangers(ConversationInfo stored) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        // Pages open from the activity in front, as from the launcher at the app's start.
        launcher = Robolectric.setupActivity(Activity.class);
        Framework.getInstance().getNavigator().pushActivity(launcher);
        // User 1001 logged in.
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true
                        : m.getReturnType() == long.class ? 1001L : m.getReturnType() == String.class ? "1001" : null));
        MessageCenter.init(app);
        MessageCenter.getInstance().reload();
        MessageCenter.getInstance().getConversationStore().addConversationInfo(stored);

        PageType.imIndexPage.jumpWithParams(new BundleBuilder().putInt("type", 2).getBundle());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        return page.setup().get();
    }
}

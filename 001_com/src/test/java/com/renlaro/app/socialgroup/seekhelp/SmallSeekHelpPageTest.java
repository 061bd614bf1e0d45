package com.renlaro.app.socialgroup.seekhelp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import cn.belrador.genericframework.basic.Framework;
import cn.gardero.accountsdk.base.util.BundleBuilder;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.SeekHelpManager;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.socialgroup.SocialGroupManager;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.seekhelp.ui.MySeekHelpDialog;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Route social_group_small_seek_help: the in-game seek-help page asks the media service
 * (SocialGroupManager, as AppDelegate registers it) for the user's open help of the game, labels
 * its button so, and the button opens that help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class SmallSeekHelpPageTest {

    @After
    public void tearDown() {
        ChatScreensTest.closePages();
        SeekHelpManager.getInstance().removeHelpId(31L);
        ServiceLocator.setAccountService(null);
    }

    @Test
    public void buttonShowsAndOpensTheUsersOpenHelp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true
                        : m.getReturnType() == long.class ? 1001L : m.getReturnType() == String.class ? "1001" : null));
        MessageCenter.init(app);
        ServiceLocator.register(SocialGroupManager.getInstance());
        SeekHelpManager.getInstance().putHelpId(31L, 9L);

        View page = ChatScreensTest.open(PageType.socialGroupSmallSeekHelpPage.targetClassName,
                new BundleBuilder().putInt("gameId", 31).getBundle());
        ChatScreensTest.awaitTexts(page, "我的求助");

        AtomicReference<Object> opened = new AtomicReference<>();
        Framework.getInstance().getNavigator().addPageListener(MySeekHelpDialog.class.getName(), opened::set);
        page.findViewById(R.id.btn_help).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MySeekHelpDialog.class, opened.get().getClass());
    }
}

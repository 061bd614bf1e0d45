package com.renlaro.app.im.index;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Switch;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.ui.HostActivity;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.im.R;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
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
 * The system messages' do-not-disturb switch (route im_sys_message_settings) is saved and
 * shows as set when the page opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SysSettingsTest {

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
    public void noDisturbSwitchIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        // Pages open from the activity in front, as from the launcher at the app's start.
        launcher = Robolectric.setupActivity(Activity.class);
        Framework.getInstance().getNavigator().pushActivity(launcher);
        // No one logged in.
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false
                        : m.getReturnType() == long.class ? 0L : m.getReturnType() == int.class ? 0 : null));
        MessageCenter.init(app);

        PageType.imSysMessageSettingsPage.jump();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        HostActivity host = (HostActivity) page.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = host.getCurrentFragment();
        Switch noDisturb = first.getView().findViewById(R.id.s_switch);
        assertFalse(noDisturb.isChecked());
        noDisturb.performClick();
        assertTrue(MessageCenter.getInstance().isSysMessageNoDisturb());

        PageType.imSysMessageSettingsPage.jump();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, host.getCurrentFragment());
        Switch shown = host.getCurrentFragment().getView().findViewById(R.id.s_switch);
        assertTrue(shown.isChecked());
    }
}

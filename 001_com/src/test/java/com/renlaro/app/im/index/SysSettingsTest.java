package com.renlaro.app.im.index;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Switch;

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
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/**
 * Job 6: the system messages' do-not-disturb switch (route im_sys_message_settings) is saved and
 * shows as set when the page opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SysSettingsTest {

    @After
    public void dropAccountService() {
        ServiceLocator.setAccountService(null);
    }

    @Test
    public void noDisturbSwitchIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        // No one logged in.
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false
                        : m.getReturnType() == long.class ? 0L : m.getReturnType() == int.class ? 0 : null));
        MessageCenter.init(app);

        Switch noDisturb = openSwitch();
        assertFalse(noDisturb.isChecked());
        noDisturb.performClick();
        assertTrue(MessageCenter.getInstance().isSysMessageNoDisturb());
        assertTrue(openSwitch().isChecked());
    }

    private static Switch openSwitch() throws Exception {
        PageType.imSysMessageSettingsPage.jump();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page.findViewById(R.id.s_switch);
    }
}

package com.renlaro.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import cn.gardero.netadapter.host.NGEnv;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.InitTaskCallback;
import com.renlaro.app.libraries.channel.NetworkInitializer;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdaterTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        // The Framework (and its navigator) as the app's start brings it up.
        AppInitializer.initSdks(app);
        ChannelHost.CORE.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        InitTaskCallback ignored = new InitTaskCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        // The network setup the app's start runs (its execute is for the start flow only).
        new NetworkInitializer() {
            {
                execute(app, ignored);
            }
        };
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void noNewerBuildEndsQuietlyOnForegroundAndIsToldWhenAsked() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        AppUpdater updater = new AppUpdater();

        updater.onAppIntoForeground();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        updater.forceCheckUpdate();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }
}

package com.renlaro.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import alnevik.afu.core.preload.AfuPreloadHelper;
import alnevik.afu.core.preload.AfuPreloadService;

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

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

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

    /**
     * The updater hears how a preload ends through AfuPreloadHelper's listeners: the helper
     * registers itself on the preload service, so the service's failure for a missing package
     * reaches them.
     */
    @Test
    public void aFailedPreloadReachesTheHelpersListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AfuPreloadService service = Robolectric.setupService(AfuPreloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AfuPreloadService.class),
            new ComponentName(app, AfuPreloadService.class), service.onBind(null));
        final AtomicReference<String> failed = new AtomicReference<>();
        AfuPreloadHelper.PreloadListener listener = new AfuPreloadHelper.NoOpListener() {
            @Override
            public void onError(String url, int errorCode, String responseStr) {
                failed.set(url);
            }
        };
        AfuPreloadHelper helper = AfuPreloadHelper.getInstance(app);
        helper.addListener(listener);
        String missing = new File(app.getCacheDir(), "missing.apk").getPath();
        try {
            helper.requestUpgrade(missing);
            for (int i = 0; i < 400 && failed.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
        } finally {
            helper.removeListener(listener);
        }
        assertEquals(missing, failed.get());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }
}

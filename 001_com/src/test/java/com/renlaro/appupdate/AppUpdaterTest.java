package com.renlaro.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void noNewerBuildEndsQuietlyOnForegroundAndIsToldWhenAsked() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        AppUpdater updater = (AppUpdater) ServiceLocator.getAppUpdateService();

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

package com.renlaro.appupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.businessbase.activity.LaunchActivity;
import com.renlaro.app.businessbase.activity.OfficialVersionChecker;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.stubserver.StartApis;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * A build the operator published shows its update dialog as the app starts (comes to the front),
 * and 立即更新 downloads its file for the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishedUpdateTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void aPublishedBuildShowsItsDialogAndUpdateDownloadsIt() throws Exception {
        ChannelHost.CORE.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        JSONObject build = StartApis.publishBuild("2.3.0.0", 2300, "新版本");
        AppTestHost.agree();
        // a new process has no started pages: earlier tests' pages left in the foreground monitor are dropped
        ((java.util.List<?>) ReflectionHelpers.getField(AppForegroundMonitor.getInstance(), "startedActivities")).clear();
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", true);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppTestHost.nextStarted();

        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        dialog.findViewById(R.id.btn_update).performClick();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "app_update");
        File apk = await(() -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".apk"));
            return files != null && files.length == 1 ? files[0] : null;
        });
        assertEquals(build.getLongValue("size"), apk.length());
        // then it is handed to the installer
        Intent install = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static <T> T await(Callable<T> check) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            AppTestHost.idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }
}

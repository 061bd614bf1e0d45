package com.renlaro.app.stat;

import android.app.Activity;

import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.libraries.channel.AppForegroundMonitor;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * A usage event stored for the batched upload (sealed with the store's key setting) reaches the
 * server's log.addOffTimeLog when the app goes to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class OffTimeLogTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void storedEventIsUploadedWhenTheAppGoesToTheBackground() throws Exception {
        ChannelHost.LOG.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        AppTestHost.agree();
        // a new process has no started pages: earlier tests' pages left in the foreground monitor are dropped
        ((java.util.List<?>) ReflectionHelpers.getField(AppForegroundMonitor.getInstance(), "startedActivities")).clear();
        BizLogBuilder.map("offline_test_event").putValue("k1", "v1").commitAsync();
        Robolectric.buildActivity(Activity.class).setup().pause().stop();

        Map<String, List<Object>> logs = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(StubServer.class, "STATE"), "logs");
        int[] uploaded = {0};
        ImAppRule.await(() -> {
            synchronized (ReflectionHelpers.getStaticField(StubServer.class, "STATE")) {
                List<Object> off = logs.get("addOffTimeLog");
                if (off == null || off.size() == uploaded[0]) {
                    return null;
                }
                if (JSON.toJSONString(off).contains("offline_test_event")) {
                    return true;
                }
                uploaded[0] = off.size();
            }
            // An upload that came without the event leaves it to the next background, made here.
            Robolectric.buildActivity(Activity.class).setup().pause().stop();
            return null;
        });
    }
}

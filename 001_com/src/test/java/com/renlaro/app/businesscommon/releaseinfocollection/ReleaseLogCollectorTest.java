package com.renlaro.app.businesscommon.releaseinfocollection;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.channel.LogCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The release log collection (the app's device service) is skipped without a collection
 * rule and starts once the dynamic config gives one.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseLogCollectorTest {

    @Test
    public void collectsOnlyWithARule() {
        AppTestHost.agree();
        final StringBuilder events = new StringBuilder();
        LogCallback callback = new LogCallback() {
            @Override
            public void onSkipped() {
                events.append("skipped;");
            }

            @Override
            public void onStarted() {
                events.append("started;");
            }

            @Override
            public void onFinished(boolean success) {
                events.append("finished;");
            }
        };
        ServiceLocator.getReleaseLogService().collectLogs(callback);
        assertEquals("skipped;", events.toString());

        ConfigManager.getInstance().setConfig(JSON.parseObject("{\"runtime_info_config\":{\"maxLines\":100}}"));
        AppTestHost.idle();
        ServiceLocator.getReleaseLogService().collectLogs(callback);
        assertEquals("skipped;started;", events.toString());
    }
}

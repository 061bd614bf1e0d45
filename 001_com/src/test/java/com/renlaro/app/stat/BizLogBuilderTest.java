package com.renlaro.app.stat;

import static org.junit.Assert.assertTrue;

import com.renlaro.app.AppTestHost;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * Job 5: a usage event is posted to the LOG host (the stand-in server here), and the app's start
 * time is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class BizLogBuilderTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void realTimeEventIsPostedToTheLogHost() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        AppTestHost.agree();
        assertTrue(AppLifecycleStat.getInstance().appStartTime > 0);

        BizLogBuilder.map("shell_test_event").putValue("k1", "v1").commitRealTimeAsync();
        String posted = "";
        for (int i = 0; i < 100 && !posted.contains("shell_test_event"); i++) {
            Thread.sleep(50);
            AppTestHost.idle();
            Map<String, List<Object>> logs = ReflectionHelpers.getField(
                    ReflectionHelpers.getStaticField(StubServer.class, "STATE"), "logs");
            synchronized (ReflectionHelpers.getStaticField(StubServer.class, "STATE")) {
                posted = String.valueOf(logs.get("addRealTimeLog"));
            }
        }
        assertTrue(posted, posted.contains("shell_test_event"));
    }
}

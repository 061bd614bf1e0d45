package com.renlaro.app.modules.aliyunauth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renlaro.app.modules.aliyunauth.iface.Callback;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * The verify token comes from the server; the face check (a stand-in here) does not pass, so
     * the check ends as a system error, not as an input error.
     */
    @Test
    public void refusedFaceCheckEndsAsSystemError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Callback.Result[] result = new Callback.Result[1];
        new RealNameAuthService().startAuth(activity, "张三", "110101199003070011",
                (r, info) -> result[0] = r);
        for (int i = 0; i < 80 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(Callback.Result.SYSTEM_ERROR, result[0]);
    }
}

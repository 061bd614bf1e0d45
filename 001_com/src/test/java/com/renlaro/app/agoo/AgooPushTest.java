package com.renlaro.app.agoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renlaro.app.agoo.impl.SystemMessageObserver;
import com.renlaro.app.agoo.model.AgooMessage;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.InitTaskCallback;
import com.taobao.accs.base.AccsDataListener;
import com.taobao.accs.client.GlobalClientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgooPushTest {

    @Test
    public void pushedMessagesReachTheObserverByTheirDataType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        boolean[] started = new boolean[1];
        new AgooInitializer().execute(app, new InitTaskCallback() {
            @Override
            public void onSuccess() {
                started[0] = true;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        assertTrue(started[0]);

        // Setup runs on the background executor; the push stand-in then holds the data listener.
        AccsDataListener push = null;
        for (int i = 0; i < 100 && push == null; i++) {
            Thread.sleep(50);
            push = GlobalClientInfo.getInstance(app).getListener("renlaro");
        }
        assertNotNull(push);
        Thread.sleep(100);

        List<AgooMessage> received = new ArrayList<>();
        SystemMessageObserver.getInstance().addListener(received::add);
        push.onData("renlaro", null, "1", body("IM_OFFLINE", "{\"uid\":7}"), null);
        push.onData("renlaro", null, "2", body("UNKNOWN", "{\"uid\":8}"), null);
        push.onData("renlaro", null, "3", body("SYSTEM", null), null);

        assertEquals(1, received.size());
        assertEquals("IM_OFFLINE", received.get(0).getDataType());
        assertEquals(7, received.get(0).getData().getIntValue("uid"));
    }

    private static byte[] body(String type, String data) {
        return ("{\"messageBody\":{\"title\":\"t\",\"exts\":{\"dataType\":\"" + type + "\",\"data\":" + data + "}}}")
                .getBytes(StandardCharsets.UTF_8);
    }
}

package com.renlaro.app.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.renlaro.app.AppTestHost;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.stubserver.StubServer;

import cn.gardero.netadapter.host.NGEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * A real-time usage event is posted to the LOG host; when the post fails (the server is
 * gone) the event is kept in the local store for the batched upload. The app's start time is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class BizLogBuilderTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void failedRealTimeEventIsStoredLocally() throws Exception {
        ChannelHost.LOG.setHost(NGEnv.ONLINE, "http://127.0.0.1:" + StubServer.start(0));
        AppTestHost.agree();
        assertTrue(AppLifecycleStat.getInstance().appStartTime > 0);

        Map<String, BizLogStatManager> stores = ReflectionHelpers.getField(LogStatManager.getInstance(), "stores");
        // The store seals each row with the code's placeholder key, so the rows are counted, not read.
        SQLiteDatabase db = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(stores.get("stat"), "logManager"), "dao"), "database");
        AppTestHost.idle();
        stores.get("stat").flush();
        long before = DatabaseUtils.queryNumEntries(db, "stat");
        StubServer.stop();
        BizLogBuilder.map("shell_test_event").putValue("k1", "v1").commitRealTimeAsync();
        long stored = before;
        for (int i = 0; i < 100 && stored == before; i++) {
            Thread.sleep(50);
            AppTestHost.idle();
            stores.get("stat").flush();
            stored = DatabaseUtils.queryNumEntries(db, "stat");
        }
        assertTrue(stored > before);
    }

    @Test
    public void bundleKeyWithoutAliasIsKept() {
        Bundle bundle = new Bundle();
        bundle.putString("room_no", "7");
        assertEquals("7", BizLogBuilder.map("shell_test_event").addBundle(bundle).getParams().get("room_no"));
    }
}

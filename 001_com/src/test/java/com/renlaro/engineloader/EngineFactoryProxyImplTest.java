package com.renlaro.engineloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.CloudGameCallback;
import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.handle.entity.AxisDataEvent;
import com.renlaro.handle.entity.KeyDataEvent;
import com.renlaro.request.Analytics;
import com.renlaro.request.CloudGameServerStandIn;
import com.renlaro.sdk.TtgCoreStandIn;
import com.renlaro.testing.ShadowJniBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowJniBridge.class, instrumentedPackages = "com.renlaro.sdk")
public class EngineFactoryProxyImplTest {
    private CloudGameServerStandIn server;
    private EngineFactoryProxyImpl factory;

    @Before
    public void setUp() throws Exception {
        server = new CloudGameServerStandIn();
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        factory = new EngineFactoryProxyImpl(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private CloudGamePlayer loadEngine() throws Exception {
        final AtomicReference<CloudGamePlayer> engine = new AtomicReference<>();
        factory.getEngine("ttg", null, new ServiceResultCallback<CloudGamePlayer>() {
            @Override
            public void onSuccess(CloudGamePlayer data) {
                engine.set(data);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor(() -> engine.get() != null);
        return engine.get();
    }

    private final List<Integer> infos = new CopyOnWriteArrayList<>();
    private final boolean[] started = new boolean[1];
    private Activity activity;

    private CloudGamePlayer startGame() throws Exception {
        CloudGamePlayer engine = loadEngine();
        Analytics.getInstance().report(RuntimeEnvironment.getApplication(), server.getHost(), "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Map<String, Object> params = new HashMap<>();
        params.put("schedule_id", 7L);
        engine.startGame(activity, container, "123", "token-1", params, new CloudGameCallback() {
            @Override
            public void onCloudGameError(boolean playable, int errorCode, String message) {
                infos.add(-errorCode);
            }

            @Override
            public void onCloudGameInfo(int infoCode, Map<String, Object> extra) {
                infos.add(infoCode);
            }

            @Override
            public void onCloudGameStart() {
                started[0] = true;
            }

            @Override
            public void onCloudGameVideoFrameData(byte[] data) {
            }

            @Override
            public void onCloudGameAudioFrameData(byte[] data) {
            }
        });
        waitFor(() -> infos.contains(80033));
        return engine;
    }

    @Test
    public void engineBuiltIntoTheAppReportsVersionAndLogs() throws Exception {
        assertFalse(factory.isLoaded());
        loadEngine();
        assertTrue(factory.isLoaded());
        assertEquals("2.2.1.1", factory.getVersionName());
        // The factory's debug switch, set off as the engine loads, reaches the core's log switch.
        assertEquals(Boolean.FALSE, TtgCoreStandIn.isLogEnabled());

        factory.setMaxLogLines(100);
        startGame();
        List<Pair<Long, String>> lines = new ArrayList<>();
        factory.dumpAndClearLog(lines);
        assertFalse(lines.isEmpty());
        lines.clear();
        factory.dumpAndClearLog(lines);
        assertTrue(lines.isEmpty());
    }

    @Test
    public void gameLocksAResourceStartsTheSessionAndExits() throws Exception {
        CloudGamePlayer engine = startGame();
        assertEquals(1, server.getLocks().size());
        assertEquals("token-1", server.getLocks().get(0).getString("token"));
        assertTrue(infos.contains(80001));
        assertTrue(infos.contains(80021));
        assertEquals(TtgCoreStandIn.VIDEO_WIDTH, engine.getGameWidth());

        engine.onPause();
        assertTrue(TtgCoreStandIn.isPaused(TtgCoreStandIn.lastHandle()));
        engine.onResume();
        waitFor(() -> infos.contains(80014));

        // No frame shows on the stand-in, so the black-screen check starts the game at its timeout.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(26));
        waitFor(() -> started[0]);
        assertTrue(infos.contains(80059));

        engine.exitGame(activity);
        assertEquals(0, engine.getGameWidth());
    }

    @Test
    public void padKeysAndSticksCrossAsJsonToTheNativeCore() throws Exception {
        CloudGamePlayer engine = startGame();
        // The pad's events cross as JSON of the app's own event classes, as PadEventDispatcher sends them.
        Map<String, Object> key = new HashMap<>();
        key.put("id", 1);
        key.put("event", JsonUtils.toJson(new KeyDataEvent(1, "96", KeyEvent.ACTION_DOWN, "")));
        key.put("pad_mode", 0);
        assertEquals(0, engine.onKeyEvent(key));
        AxisDataEvent axis = new AxisDataEvent();
        axis.setLeft3DX(1.0f);
        Map<String, Object> stick = new HashMap<>();
        stick.put("id", 2);
        stick.put("event", JsonUtils.toJson(axis));
        stick.put("angle", 0.0);
        stick.put("power", 1.0);
        stick.put("direction", 0);
        stick.put("pad_mode", 0);
        engine.onAxisEvent(stick);
        assertEquals(0, engine.onKeyDown(KeyEvent.KEYCODE_BUTTON_B,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B)));

        List<String> inputs = TtgCoreStandIn.getInputs(TtgCoreStandIn.lastHandle());
        assertEquals("rcInputCode 96 " + KeyEvent.ACTION_DOWN, inputs.get(0));
        assertEquals("rcInputLeftAxis 255 128", inputs.get(1));
        assertEquals("rcInputCode " + KeyEvent.KEYCODE_BUTTON_B + " " + KeyEvent.ACTION_UP, inputs.get(2));
    }
}

package com.renlaro.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.BaseLibraryInitializer;
import com.renlaro.app.libraries.channel.CloudGameCallback;
import com.renlaro.app.libraries.channel.CloudGamePlayer;
import com.renlaro.app.libraries.channel.PadEventDispatcher;
import com.renlaro.app.libraries.channel.PadEventListener;
import com.renlaro.app.libraries.channel.PreferenceStore;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.channel.SdkContext;
import com.renlaro.engine.entity.MouseDataEvent;
import com.renlaro.engineloader.EngineFactoryProxyImpl;
import com.renlaro.handle.entity.AxisDataEvent;
import com.renlaro.handle.entity.KeyDataEvent;
import com.renlaro.handle.model.GamePadConfig;
import com.renlaro.handle.widget.StickBtn;
import com.renlaro.request.Analytics;
import com.renlaro.request.CloudGameServerStandIn;
import com.renlaro.sdk.TtgCoreStandIn;
import com.renlaro.testing.ShadowJniBridge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 2 and 3 (input, virtual gamepad): the pad shows a pad config's handle layout, and a tap on
 * its A button reaches the native core's stand-in as a key down and up, through the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowJniBridge.class, instrumentedPackages = "com.renlaro.sdk")
public class VirtualPadViewTest {
    private CloudGameServerStandIn server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void aTapOnThePadsAButtonReachesTheNativeCore() throws Exception {
        server = new CloudGameServerStandIn();
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        BaseLibraryInitializer.init(RuntimeEnvironment.getApplication());
        // The preferences the pad reads, as the IM client's start hands them out.
        SdkContext sdk = new SdkContext();
        ReflectionHelpers.callInstanceMethod(sdk, "setContext", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        PreferenceStore.setProvider(sdk);
        final AtomicReference<CloudGamePlayer> engine = new AtomicReference<>();
        new EngineFactoryProxyImpl(RuntimeEnvironment.getApplication()).getEngine("ttg", null, new ServiceResultCallback<CloudGamePlayer>() {
            @Override
            public void onSuccess(CloudGamePlayer data) {
                engine.set(data);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor(() -> engine.get() != null);
        Analytics.getInstance().report(RuntimeEnvironment.getApplication(), server.getHost(), "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final List<Integer> infos = new CopyOnWriteArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("schedule_id", 7L);
        engine.get().startGame(activity, container, "123", "token-1", params, new CloudGameCallback() {
            @Override
            public void onCloudGameError(boolean playable, int errorCode, String message) {
            }

            @Override
            public void onCloudGameInfo(int infoCode, Map<String, Object> extra) {
                infos.add(infoCode);
            }

            @Override
            public void onCloudGameStart() {
            }

            @Override
            public void onCloudGameVideoFrameData(byte[] data) {
            }

            @Override
            public void onCloudGameAudioFrameData(byte[] data) {
            }
        });
        waitFor(() -> infos.contains(80033));

        // The pad as the play view sets it up: a pad config's handle layout, input to the engine.
        VirtualPadView pad = new VirtualPadView(activity);
        container.addView(pad, new FrameLayout.LayoutParams(1280, 720));
        pad.setGameId(123);
        pad.setListener(new PadEventDispatcher(engine.get(), pad));
        pad.applyConfig(GamePadConfig.getTestData(123, "").getHandleKeyConfig());
        ShadowLooper.idleMainLooper();

        View a = pad.findButtonView(String.valueOf(KeyEvent.KEYCODE_BUTTON_A));
        assertNotNull(a);
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> TtgCoreStandIn.getInputs(TtgCoreStandIn.lastHandle()).contains("rcInputCode 96 " + KeyEvent.ACTION_UP));
        assertTrue(TtgCoreStandIn.getInputs(TtgCoreStandIn.lastHandle()).contains("rcInputCode 96 " + KeyEvent.ACTION_DOWN));
    }

    /** A key's name shows at its middle: at its corner, B's name lay under Y, and a tap on it pressed Y. */
    @Test
    public void aKeysNameShowsAtItsMiddle() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        BaseLibraryInitializer.init(RuntimeEnvironment.getApplication());
        SdkContext sdk = new SdkContext();
        ReflectionHelpers.callInstanceMethod(sdk, "setContext", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        PreferenceStore.setProvider(sdk);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualPadView pad = new VirtualPadView(activity);
        activity.setContentView(pad);
        pad.applyConfig(GamePadConfig.getTestData(1, "").getHandleKeyConfig());
        ShadowLooper.idleMainLooper();
        View b = pad.findButtonView(String.valueOf(KeyEvent.KEYCODE_BUTTON_B));
        View name = b.findViewById(R.id.btnicon);
        int[] key = new int[2];
        int[] text = new int[2];
        b.getLocationInWindow(key);
        name.getLocationInWindow(text);
        assertEquals(key[0] + b.getWidth() / 2, text[0] + name.getWidth() / 2, 1);
        assertEquals(key[1] + b.getHeight() / 2, text[1] + name.getHeight() / 2, 1);
    }

    /** A fake-mouse stick at deadzone 98 sends its push scaled by 0.75: the whole-number divisor was 0 (an axis at rest sent NaN). */
    @Test
    public void aFakeMouseStickAtAHighDeadzoneSendsItsScaledPush() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setEnvironment(new AppEnvironment(RuntimeEnvironment.getApplication()));
        BaseLibraryInitializer.init(RuntimeEnvironment.getApplication());
        SdkContext sdk = new SdkContext();
        ReflectionHelpers.callInstanceMethod(sdk, "setContext", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        PreferenceStore.setProvider(sdk);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualPadView pad = new VirtualPadView(activity);
        activity.setContentView(pad);
        final List<Float> axes = new ArrayList<>();
        pad.setListener(new PadEventListener() {
            @Override
            public void onKeyEvent(int id, KeyDataEvent event, MotionEvent motionEvent) {
            }

            @Override
            public void onAxisEvent(int id, AxisDataEvent event, double angle, double power, int direction) {
                axes.add(event.getRight3DZ());
                axes.add(event.getRight3DRZ());
            }

            @Override
            public void onMouseDataEvent(int id, MouseDataEvent event, MotionEvent motionEvent) {
            }

            @Override
            public void onMotionEvent(int id, MotionEvent event, int directionX, int directionY) {
            }
        });
        pad.setJoyStickDeadZone(98);
        StickBtn stick = ReflectionHelpers.getField(ReflectionHelpers.getField(pad, "gamepadController"), "stickBtn");
        stick.setRouletteMode(StickBtn.RouletteMode.JOYSTICK_FAKEMOUSE);
        StickBtn.StickListener moved = ReflectionHelpers.getField(stick, "listener");
        moved.onStickMoved(stick, MotionEvent.ACTION_MOVE, 0.3f, 0f, 0f, 0f, 0, 0.3, 0);

        // 0.3 / 0.75 = 0.4, read past the deadzone of 0.49
        assertEquals(0.4f * 0.51f + 0.49f, axes.get(0), 0.001f);
        assertEquals(0f, axes.get(1), 0f);
    }
}

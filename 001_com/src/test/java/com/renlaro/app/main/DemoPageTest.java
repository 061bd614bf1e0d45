package com.renlaro.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameController;
import com.renlaro.app.cloudgame.CloudGamePlayTest;
import com.renlaro.app.cloudgame.component.CloudGamePlayActivity;
import com.renlaro.app.cloudgame.manager.CloudGameManager;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.handle.VirtualPadView;
import com.renlaro.request.CloudGameServerStandIn;
import com.renlaro.sdk.TtgCoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Route demo, the whole way: the demo list shows its games, a row's
 * play button starts the game it names through the cloud-game service against the stand-ins, the
 * play screen shows, a tap on its pad's A button and a gamepad key reach the native core's
 * stand-in as input, and exit returns to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemoPageTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();
    private final CloudGameController before = ServiceLocator.getCloudGameService();
    private CloudGameServerStandIn engineServer;

    @Before
    public void setUp() throws Exception {
        engineServer = CloudGamePlayTest.setUpPlay(server, "13800000091");
    }

    @After
    public void tearDown() {
        engineServer.stop();
        ServiceLocator.setCloudGameService(before);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playOnARowStartsThatGameTakesInputAndExitReturns() throws Exception {
        Framework.getInstance().getNavigator().pushActivity(Robolectric.setupActivity(Activity.class));
        PageType.demoPage.jump();
        Activity page = AccountServerRule.await(server::openStarted);
        View row = AccountServerRule.await(() -> find(page.getWindow().getDecorView(), "最终幻想13"));
        ((View) row.getParent()).findViewById(R.id.btn_play).performClick();

        Activity play = AccountServerRule.await(server::openStarted);
        assertEquals(CloudGamePlayActivity.class, play.getClass());
        assertEquals(1001, CloudGameManager.getInstance().getPrimaryOrSecondaryRuntime().getGameId());
        AccountServerRule.await(() -> engineServer.getLocks().isEmpty() ? null : true);
        AccountServerRule.await(() -> TtgCoreStandIn.isStarted(TtgCoreStandIn.lastHandle()) ? true : null);
        VirtualPadView pad = play.findViewById(R.id.virtual_pad);
        View a = AccountServerRule.await(() -> pad.findButtonView(String.valueOf(KeyEvent.KEYCODE_BUTTON_A)));
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        List<String> inputs = AccountServerRule.await(() -> {
            List<String> in = TtgCoreStandIn.getInputs(TtgCoreStandIn.lastHandle());
            return in.contains("rcInputCode 96 " + KeyEvent.ACTION_UP) ? in : null;
        });
        assertTrue(inputs.contains("rcInputCode 96 " + KeyEvent.ACTION_DOWN));
        assertTrue(inputs.contains("rcInputCode " + KeyEvent.KEYCODE_BUTTON_B + " " + KeyEvent.ACTION_UP));

        // Exit: back asks, leaving closes the play screen and nothing else opens over the list.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View decor = play.getWindow().getDecorView();
        AccountServerRule.await(() -> (View) decor.findViewById(R.id.btn_cancel)).performClick();
        AccountServerRule.await(() -> play.isFinishing() ? true : null);
        assertFalse(page.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

package com.renlaro.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.businessbase.modelapi.cloudgame.CloudGameController;
import com.renlaro.app.cloudgame.CloudGameServiceImpl;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Issue 10, job 5 (route demo): the demo list shows its games, and a row's play button starts the
 * game it names through the cloud-game service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DemoPageTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();
    private final CloudGameController before = ServiceLocator.getCloudGameService();

    @After
    public void tearDown() {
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
    public void playOnARowStartsThatGame() throws Exception {
        server.signedUp("13800000091");
        String[] started = new String[1];
        // The service's own start forwards here; the start itself is CloudGamePlayTest's job.
        ServiceLocator.setCloudGameService(new CloudGameServiceImpl() {
            @Override
            public void showNotificationSticky(Context context, int gameId, long uid, String deviceId, boolean fromShare) {
                started[0] = gameId + " " + uid + " " + deviceId + " " + fromShare;
            }
        });

        Framework.getInstance().getNavigator().pushActivity(Robolectric.setupActivity(Activity.class));
        PageType.demoPage.jump();
        Activity page = AccountServerRule.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        });
        View row = AccountServerRule.await(() -> find(page.getWindow().getDecorView(), "最终幻想13"));
        ((View) row.getParent()).findViewById(R.id.btn_play).performClick();
        assertEquals("1001 1 test false", started[0]);
    }
}

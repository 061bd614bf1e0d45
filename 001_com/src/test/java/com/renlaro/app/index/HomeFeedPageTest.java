package com.renlaro.app.index;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ResultCallback6;
import com.renlaro.messageapi.MessageCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Issue 10, job 1 (route index, the main page's first tab): the home tab loads the main page
 * through HomeDataLoader from the server and shows a community card for the group it has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFeedPageTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeTabShowsTheServersCommunity() throws Exception {
        server.signedUp("13800000061");
        // The app's start brings up the message center before the main page.
        MessageCenter.init(RuntimeEnvironment.getApplication());
        Object[] created = new Object[1];
        HttpClient.create().setHost(ChannelHost.CORE).setPath("/cs/app/group.create")
            .put("type", 1).put("title", "Raiders").execute(new ResultCallback6<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    created[0] = data;
                }

                @Override
                public void onFailure(String code, String message) {
                    created[0] = code;
                }
            });
        assertTrue(String.valueOf(AccountServerRule.await(() -> created[0])), created[0] instanceof JSONObject);

        // Pages open from the activity in front, as from the launcher at the app's start.
        Framework.getInstance().getNavigator().pushActivity(Robolectric.setupActivity(Activity.class));
        PageType.mainPage.jump();
        Activity page = AccountServerRule.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        });
        AccountServerRule.await(() -> shows(page.getWindow().getDecorView(), "Raiders") ? page : null);
    }
}

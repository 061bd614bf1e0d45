package cn.gardero.accountsdk.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.libraries.channel.SdkAppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebActivityTest {

    /**
     * The bind-phone page ends by redirecting to the login bridge; the page then closes and hands
     * the page's result to whoever opened it.
     */
    @Test
    public void bindPhonePageClosesWithTheBridgeResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkAppContext.setAppContext(app);
        String[] exitParams = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exitParams[0] = intent.getStringExtra("exit_params");
            }
        }, new IntentFilter("test.bind_phone_done"));

        String url = "http://127.0.0.1:18080/bindPhone";
        Intent intent = new Intent(app, WebActivity.class)
                .putExtra("_url", url)
                .putExtra("finish_action", "test.bind_phone_done");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        AWebView page = find((ViewGroup) controller.get().getWindow().getDecorView());
        InnerWebView web = page.getRealWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://jaldedex.ackerman/login/onMobileAuthSuccess?code=0&mobile=13800000000&mobile_auth_code=abc");
        assertTrue(handled);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("abc", new JSONObject(exitParams[0]).getString("mobile_auth_code"));
    }

    private static AWebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AWebView) {
                return (AWebView) child;
            }
            if (child instanceof ViewGroup) {
                AWebView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.renlaro.app.businessbase.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.businessbase.activity.LaunchActivity;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.activity.OfficialVersionChecker;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.BridgeContainer;
import com.renlaro.app.libraries.channel.BridgeDispatcher;
import com.renlaro.app.libraries.channel.BridgeHandler;
import com.renlaro.app.libraries.channel.ChannelHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A renlaro:// link from an Intent opens its route; an http(s) link opens the browser
 * page, which loads its url. JS-bridge calls reach BridgeDispatcher from the app's H5 pages
 * alone, not from an outside site's page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linksOpenTheirPages() throws Exception {
        AppTestHost.agree();
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", true);
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("renlaro://com.renlaro.app/open?pageType=about&from=link"))).setup();
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        WebViewFragment about = (WebViewFragment) main.getCurrentFragment();
        assertEquals("link", about.getExtras().getString("from"));
        assertTrue(shadowOf(about.getWebView()).getLastLoadedUrl()
                .startsWith(ChannelHost.H5.getDefaultHost() + "/system/about"));

        Navigation.navigate("https://example.com/news", null);
        AppTestHost.idle();
        WebViewFragment browser = (WebViewFragment) main.getCurrentFragment();
        assertTrue(shadowOf(browser.getWebView()).getLastLoadedUrl().startsWith("https://example.com/news"));

        BridgeDispatcher.registerMethods(new String[]{"test.echo"}, new BridgeHandler() {
            @Override
            public void handleAsync(@NonNull BridgeContainer container, String method, JSONObject args, BridgeCallback callback) {
            }

            @Override
            public Object handleSync(@NonNull BridgeContainer container, String method, JSONObject args) {
                return args.getString("v");
            }
        });
        NativeBridge bridge = (NativeBridge) shadowOf(about.getWebView()).getJavascriptInterface("22K");
        assertEquals("hi", bridge.invokeNative("{\"method\":\"test.echo\",\"args\":{\"v\":\"hi\"}}"));
        bridge = (NativeBridge) shadowOf(browser.getWebView()).getJavascriptInterface("22K");
        assertNull(bridge.invokeNative("{\"method\":\"test.echo\",\"args\":{\"v\":\"hi\"}}"));
    }
}

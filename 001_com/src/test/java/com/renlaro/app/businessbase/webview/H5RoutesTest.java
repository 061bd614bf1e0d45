package com.renlaro.app.businessbase.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The H5 routes open WebViewFragment on their pages under the H5 host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5RoutesTest {

    private static final String WEB_PAGE = "com.renlaro.app.businessbase.webview.WebViewFragment";

    @Test
    public void h5RoutesOpenTheWebPageUnderTheH5Host() {
        PageType.initPageTypes();
        String[] keys = {"settings", "about", "service", "privacy", "game_library", "search", "user_page",
            "report_page", "game_list", "game_detail", "social_group_notification_setting"};
        for (String key : keys) {
            Navigation.Action action = Navigation.Action.parse(key, null);
            assertEquals(key, WEB_PAGE, action.targetClassName);
            assertTrue(key, action.params.getString("url").startsWith(ChannelHost.H5.getDefaultHost() + "/"));
        }
        assertEquals(WEB_PAGE, Navigation.Action.parse("readmode_webview", null).targetClassName);
    }
}

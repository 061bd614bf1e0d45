package com.renlaro.app.libraries.base.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlaro.app.AppTestHost;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.webview.WebViewFragment;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A route opens its page in MainActivity with its arguments, and going back pops it.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void routeOpensInMainActivityAndBackPopsIt() throws Exception {
        AppTestHost.agree();
        PageType.mainPage.jump();
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        assertTrue(main.getCurrentFragment() instanceof MainFragment);

        assertTrue(Navigation.navigate("about", new BundleBuilder().putString("from", "test").getBundle()));
        AppTestHost.idle();
        WebViewFragment page = (WebViewFragment) main.getCurrentFragment();
        assertEquals("test", page.getExtras().getString("from"));

        main.onBackPressed();
        AppTestHost.idle();
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
    }

    @Test
    public void activityTargetStartsWithItsArguments() throws Exception {
        AppTestHost.agree();
        assertTrue(Navigation.navigate(MainActivity.class, new BundleBuilder().putString("from", "test").getBundle()));
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        assertEquals("test", main.getIntent().getStringExtra("from"));
    }
}

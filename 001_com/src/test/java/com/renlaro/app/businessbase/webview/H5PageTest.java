package com.renlaro.app.businessbase.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.renlaro.app.AppTestHost;
import com.renlaro.app.businessbase.activity.LaunchActivity;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.activity.OfficialVersionChecker;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.share.view.ShareBottomSheetDialog;
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An H5 route loads its page from the H5 host (an HTML page, not the API's JSON), and the page's
 * button calls the app's JS bridge: the settings page's 关于 opens the about page, a game detail
 * page's 分享 the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PageTest {

    private int port;

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void settingsPageLoadsAndItsAboutButtonOpensTheAboutPage() throws Exception {
        port = StubServer.start(0);
        AppTestHost.agree();
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", true);
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("renlaro://com.renlaro.app/open?pageType=settings"))).setup();
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        WebViewFragment settings = (WebViewFragment) main.getCurrentFragment();
        String page = load(shadowOf(settings.getWebView()).getLastLoadedUrl());
        assertTrue(page, page.contains("<title>设置</title>"));

        NativeBridge bridge = (NativeBridge) shadowOf(settings.getWebView()).getJavascriptInterface("22K");
        bridge.invokeNative(dataCall(page, "关于"));
        AppTestHost.idle();
        WebViewFragment about = (WebViewFragment) main.getCurrentFragment();
        assertTrue(load(shadowOf(about.getWebView()).getLastLoadedUrl()).contains("<title>关于</title>"));
    }

    @Test
    public void gameDetailPagesShareButtonOpensTheShareSheet() throws Exception {
        port = StubServer.start(0);
        AppTestHost.agree();
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", true);
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("renlaro://com.renlaro.app/open?pageType=game_detail"))).setup();
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        WebViewFragment detail = (WebViewFragment) main.getCurrentFragment();
        String page = load(shadowOf(detail.getWebView()).getLastLoadedUrl());

        ((NativeBridge) shadowOf(detail.getWebView()).getJavascriptInterface("22K")).invokeNative(dataCall(page, "分享"));
        AppTestHost.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareBottomSheetDialog);
    }

    @Test
    public void aLinkNamingAStylesheetOfAnotherSiteLoadsThePagePlainly() throws Exception {
        port = StubServer.start(0);
        AppTestHost.agree();
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", true);
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("renlaro://com.renlaro.app/open?pageType=about"))).setup();
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        Navigation.navigate("http://127.0.0.1:" + port + "/system/about?ackerman_hi_css="
            + Uri.encode("https://css.example/read.css"), null);
        AppTestHost.idle();
        WebViewFragment page = (WebViewFragment) main.getCurrentFragment();
        for (int i = 0; i < 100 && shadowOf(page.getWebView()).getLastLoadedUrl() == null
            && shadowOf(page.getWebView()).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            AppTestHost.idle();
        }
        assertNull(shadowOf(page.getWebView()).getLastLoadDataWithBaseURL());
        assertEquals("/system/about", Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl()).getPath());
    }

    /** What the web view would fetch: the page's path and query, from the replacement's port. */
    private String load(String url) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + new URL(url).getFile()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The bridge call of the page's button with that text. */
    private static String dataCall(String page, String text) {
        Matcher m = Pattern.compile("data-call=\"([^\"]*)\"[^>]*>" + text + "</button>").matcher(page);
        assertTrue(page, m.find());
        return m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}

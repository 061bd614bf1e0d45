package com.renlaro.app.account.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.gardero.accountsdk.app.AccountMainActivity;
import cn.gardero.accountsdk.app.R;
import cn.gardero.accountsdk.app.fragment.AccountPageLauncher;
import cn.gardero.accountsdk.app.fragment.MainLoginFragment;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;
import cn.gardero.accountsdk.app.uikit.image.ARoundImageView;
import cn.gardero.accountsdk.core.model.LoginType;
import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.AppApplication;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.account.userprofile.NewUserProfileFragment;
import com.renlaro.app.businessbase.activity.LaunchActivity;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.activity.OfficialVersionChecker;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.webview.NativeBridge;
import com.renlaro.app.businessbase.webview.WebViewFragment;
import com.renlaro.app.im.home.IMHomeFragment;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.main.MainFragment;
import com.renlaro.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account SDK's login page (MainLoginFragment's SMS form) logs a user in against the
 * replacement server; the ticket is stored and AccountService reports the user; logout from the
 * settings page clears it, and 我的 then gives way to the home tab.
 * All of this from the app's start, through the message tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountLoginTest {

    private static final String MOBILE = "13800000007";

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private ActivityController<AccountMainActivity> page;

    /**
     * From the app's start (agreement given, main page with its tabs): the message tab, tapped
     * while logged out, opens the login page; the SMS code logs in, the message tab then shows.
     */
    @Test
    @Config(application = AppApplication.class)
    public void smsLoginFromTheMessageTabOpensItAndLogoutClearsIt() throws Exception {
        JSONObject signUp = returningUser(MOBILE);
        MainActivity main = loginFromTheMessageTab(MOBILE);
        MainFragment tabs = (MainFragment) main.getCurrentFragment();
        AccountAdapter account = (AccountAdapter) ServiceLocator.getAccountService();
        // AccountIniter's listener, as in a new process (an earlier test's SDK state can make startLogin skip it)
        ReflectionHelpers.setField(account, "listener", new AccountStateNotifier());

        Fragment im = AccountServerRule.await(() -> host() ? tabs.getChildFragmentManager()
                .findFragmentByTag(PageType.imHomePage.targetClassName) : null);
        assertTrue(im instanceof IMHomeFragment && im.isVisible());
        assertEquals(signUp.getLongValue("userId"), account.getUserId());
        Long uid = server.server("userByTicket", ClassParameter.from(String.class, account.getServiceTicket()));
        assertEquals(account.getUserId(), uid.longValue());

        // 我的, then its settings page (an H5 page of the replacement) logs out through the app's JS bridge.
        ((ViewGroup) main.findViewById(com.renlaro.app.R.id.bottom_navigation_bar)).getChildAt(3).performClick();
        AccountServerRule.await(() -> host() ? tabs.getChildFragmentManager().findFragmentByTag(PageType.userPage.targetClassName) : null);
        PageType.settingsPage.jump();
        WebView settings = AccountServerRule.await(() -> main.getCurrentFragment() instanceof WebViewFragment
                ? ((WebViewFragment) main.getCurrentFragment()).getWebView() : null);
        String page = h5Page(settings);
        Matcher logout = Pattern.compile("data-call=\"([^\"]*)\"[^>]*>退出登录<").matcher(page);
        assertTrue(page, logout.find());
        ((NativeBridge) shadowOf(settings).getJavascriptInterface("22K")).invokeNative(logout.group(1).replace("&quot;", "\""));
        AccountServerRule.await(() -> account.isLogin() ? null : account);
        assertEquals(0, account.getUserId());
        // signed out, 我的 (which needs login) gives way to the home tab, and its page is gone
        AccountServerRule.await(() -> host() && tabs.getChildFragmentManager()
                .findFragmentByTag(PageType.userPage.targetClassName) == null ? tabs : null);
        assertTrue(tabs.getChildFragmentManager().findFragmentByTag(PageType.indexPage.targetClassName).isVisible());
    }

    /**
     * The server no longer knows the user's ticket (it expired): the profile page's call is
     * answered with the expired-ticket code, and the app logs the user out and asks for a login
     * (the page opens in the main page's own activity).
     */
    @Test
    @Config(application = AppApplication.class)
    public void expiredTicketLogsOutAndOpensTheLoginPage() throws Exception {
        returningUser(MOBILE);
        loginFromTheMessageTab(MOBILE);
        AccountAdapter account = (AccountAdapter) ServiceLocator.getAccountService();
        AccountServerRule.await(() -> host() && account.isLogin() && page.get().isDestroyed() ? account : null);
        page = null;
        ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StubServer.class, "STATE"), "tickets")).clear();

        PageType.mineProfilePage.jump();
        AccountServerRule.await(() -> host() && page != null ? page.get() : null);
        assertFalse(account.isLogin());
    }

    /**
     * A new user, logged in from the message tab, is first asked for a profile: the new-user form
     * opens.
     */
    @Test
    @Config(application = AppApplication.class)
    public void newUserFromTheMessageTabGetsTheProfileForm() throws Exception {
        MainActivity main = loginFromTheMessageTab("13800000008");
        AccountServerRule.await(() -> host() && main.getCurrentFragment() instanceof NewUserProfileFragment ? main : null);
    }

    /** A user who signed up before and has a profile (a new one is first asked to fill it in). */
    private JSONObject returningUser(String mobile) {
        String first = server.server("newSmsCode", ClassParameter.from(String.class, mobile));
        JSONObject signUp = server.server("loginWithSms", ClassParameter.from(String.class, mobile),
                ClassParameter.from(String.class, first));
        JSONObject user = server.server("user", ClassParameter.from(long.class, signUp.getLongValue("userId")));
        user.put("nickname", "Ann");
        return signUp;
    }

    /**
     * From the app's start (agreement given, main page with its tabs): the message tab, tapped
     * while logged out, opens the login page, where this mobile gets an SMS code and logs in.
     */
    private MainActivity loginFromTheMessageTab(String mobile) throws Exception {
        AppTestHost.agree();
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", true);
        server.track(Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))).setup();
        MainActivity main = (MainActivity) server.openStarted();
        ((ViewGroup) main.findViewById(com.renlaro.app.R.id.bottom_navigation_bar)).getChildAt(2).performClick();

        AccountMainActivity activity = AccountServerRule.await(() -> host() && page != null ? page.get() : null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MainLoginFragment.class.getName()));
        ((EditText) activity.findViewById(R.id.ac_phone_num_input)).setText(mobile);
        activity.findViewById(R.id.ac_btn_get_sms_code).performClick();
        String code = AccountServerRule.await(() -> server.server("smsCode", ClassParameter.from(String.class, mobile)));
        ((EditText) activity.findViewById(R.id.container_sms_code)).setText(code);
        return main;
    }

    /**
     * A wrong code keeps the page open: the code boxes are emptied for another try and no one is
     * logged in.
     */
    @Test
    public void wrongSmsCodeIsRefusedAndCleared() throws Exception {
        AccountAdapter account = new AccountAdapter();
        String wrong = requestSmsCode(account).equals("1111") ? "2222" : "1111";
        AccountMainActivity activity = page.get();
        EditText codeInput = activity.findViewById(R.id.container_sms_code);
        codeInput.setText(wrong);

        AccountServerRule.await(() -> host() && codeInput.length() == 0 ? codeInput : null);
        assertEquals(activity.getString(R.string.ac_login_sms_code_verify_error), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isLogin());
        assertFalse(activity.isFinishing());
    }

    /**
     * WeChat login where WeChat is not installed: the page says so and hands back no login.
     */
    @Test
    public void weChatLoginWithoutWeChatEndsWithoutLogin() throws Exception {
        new AccountAdapter().startLogin(RuntimeEnvironment.getApplication(), null);
        Bundle args = new Bundle();
        args.putString("login_type", LoginType.WECHAT.typeName());
        Bundle[] result = new Bundle[1];
        AccountPageLauncher.launchLoginMain(RuntimeEnvironment.getApplication(), args, new ResultCallback() {
            @Override
            public void onResult(Bundle bundle) {
                result[0] = bundle;
            }
        });

        AccountServerRule.await(() -> host() && result[0] != null ? result[0] : null);
        assertEquals("未安装微信，请更换其他登录方式", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, result[0].getInt("result"));
    }

    /**
     * The login page's 《服务协议》 and 《隐私政策》 open their pages of the H5 host in the agreement
     * dialog; its back closes it.
     */
    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        AccountMainActivity activity = openLogin(new AccountAdapter());
        activity.findViewById(R.id.tv_service_agree).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        assertEquals("服务协议", ((TextView) service.findViewById(R.id.title)).getText().toString());
        WebView serviceView = service.findViewById(R.id.web_view);
        assertEquals(ChannelHost.H5.getDefaultHost() + "/service", shadowOf(serviceView).getLastLoadedUrl());
        assertTrue(h5Page(serviceView).contains("<title>服务协议</title>"));
        service.findViewById(R.id.back).performClick();
        assertFalse(service.isShowing());

        activity.findViewById(R.id.tv_privacy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.title)).getText().toString());
        WebView privacyView = privacy.findViewById(R.id.web_view);
        assertEquals(ChannelHost.H5.getDefaultHost() + "/privacy", shadowOf(privacyView).getLastLoadedUrl());
        assertTrue(h5Page(privacyView).contains("<title>隐私协议</title>"));
    }

    /**
     * The login page's avatar, drawn without a border, draws one around its image once it is
     * given a border width.
     */
    @Test
    public void theAvatarDrawsABorderOnceGivenItsWidth() throws Exception {
        AccountMainActivity activity = openLogin(new AccountAdapter());
        ARoundImageView avatar = activity.findViewById(R.id.ac_ic_avatar);
        avatar.setBorderWidth(4);
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        avatar.getDrawable().draw(canvas);
        assertEquals(2, shadowOf(canvas).getCirclePaintHistoryCount() + shadowOf(canvas).getRoundRectPaintHistoryCount());
    }

    /**
     * Starts the account service logged out, asks it to log in and sends a code from the login
     * page's SMS form; returns the code the server sent.
     */
    private String requestSmsCode(AccountAdapter account) throws Exception {
        AccountMainActivity activity = openLogin(account);
        ((EditText) activity.findViewById(R.id.ac_phone_num_input)).setText(MOBILE);
        activity.findViewById(R.id.ac_btn_get_sms_code).performClick();
        return AccountServerRule.await(() -> server.server("smsCode", ClassParameter.from(String.class, MOBILE)));
    }

    /** The page the web view loads, as the replacement serves it (its path, from the server's port). */
    private static String h5Page(WebView view) throws Exception {
        URL url = new URL(ChannelHost.CORE.getHost(NGEnv.ONLINE) + new URL(shadowOf(view).getLastLoadedUrl()).getFile());
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Starts the account service logged out and opens its login page. */
    private AccountMainActivity openLogin(AccountAdapter account) throws Exception {
        ServiceLocator.setAccountService(account);
        account.startLogin(RuntimeEnvironment.getApplication(), null);
        assertFalse(account.isLogin());
        account.login(LoginOptions.create("test"), null);
        return AccountServerRule.await(() -> host() && page != null ? page.get() : null);
    }

    /**
     * The host's part: the account pages open each other by starting their own activity again
     * (single top), which Android hands to the running one as a new intent; a finished page is
     * destroyed. Always true.
     */
    private boolean host() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && AccountMainActivity.class.getName().equals(next.getComponent().getClassName())) {
            if (page == null) {
                page = server.track(Robolectric.buildActivity(AccountMainActivity.class, next)).setup();
            } else {
                page.newIntent(next);
            }
        }
        if (page != null && page.get().isFinishing() && !page.get().isDestroyed()) {
            page.pause().stop().destroy();
        }
        return true;
    }
}

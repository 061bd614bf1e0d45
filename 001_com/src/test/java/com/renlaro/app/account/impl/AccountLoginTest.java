package com.renlaro.app.account.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.gardero.accountsdk.app.AccountMainActivity;
import cn.gardero.accountsdk.app.R;
import cn.gardero.accountsdk.app.fragment.AccountPageLauncher;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;
import cn.gardero.accountsdk.core.model.LoginType;

import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.businessbase.modelapi.account.bean.DownloadItem;
import com.renlaro.app.businessbase.modelapi.account.bean.SelectableItem;
import com.renlaro.app.libraries.channel.ServiceLocator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Job 1: the account SDK's login page (MainLoginFragment's SMS form) logs a user in against the
 * replacement server; the ticket is stored and AccountService reports the user; logout clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountLoginTest {

    private static final String MOBILE = "13800000007";

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private ActivityController<AccountMainActivity> page;

    @Test
    public void smsLoginStoresTheTicketAndLogoutClearsIt() throws Exception {
        AccountAdapter account = new AccountAdapter();
        String code = requestSmsCode(account);
        ((EditText) page.get().findViewById(R.id.container_sms_code)).setText(code);

        AccountServerRule.await(() -> host() && account.isLogin() ? page : null);
        Long uid = server.server("userByTicket", ClassParameter.from(String.class, account.getServiceTicket()));
        assertNotNull(uid);
        assertEquals(uid.longValue(), account.getUserId());

        account.logout(SelectableItem.create("test"), null);
        AccountServerRule.await(() -> host() && account.isLogin() ? null : page);
        assertEquals(0, account.getUserId());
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
     * Starts the account service logged out, asks it to log in and sends a code from the login
     * page's SMS form; returns the code the server sent.
     */
    private String requestSmsCode(AccountAdapter account) throws Exception {
        ServiceLocator.setAccountService(account);
        account.startLogin(RuntimeEnvironment.getApplication(), null);
        assertFalse(account.isLogin());
        account.login(DownloadItem.create("test"), null);
        AccountMainActivity activity = AccountServerRule.await(() -> host() && page != null ? page.get() : null);
        ((EditText) activity.findViewById(R.id.ac_phone_num_input)).setText(MOBILE);
        activity.findViewById(R.id.ac_btn_get_sms_code).performClick();
        return AccountServerRule.await(() -> server.server("smsCode", ClassParameter.from(String.class, MOBILE)));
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

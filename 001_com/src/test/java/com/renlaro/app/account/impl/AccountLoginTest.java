package com.renlaro.app.account.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.gardero.accountsdk.app.AccountMainActivity;
import cn.gardero.accountsdk.app.R;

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
        ServiceLocator.setAccountService(account);
        account.startLogin(RuntimeEnvironment.getApplication(), null);
        assertFalse(account.isLogin());

        account.login(DownloadItem.create("test"), null);
        AccountServerRule.await(() -> host() && page != null ? page : null);
        AccountMainActivity activity = page.get();
        ((EditText) activity.findViewById(R.id.ac_phone_num_input)).setText(MOBILE);
        activity.findViewById(R.id.ac_btn_get_sms_code).performClick();
        String code = AccountServerRule.await(() -> server.server("smsCode", ClassParameter.from(String.class, MOBILE)));
        ((EditText) activity.findViewById(R.id.container_sms_code)).setText(code);

        AccountServerRule.await(() -> host() && account.isLogin() ? page : null);
        Long uid = server.server("userByTicket", ClassParameter.from(String.class, account.getServiceTicket()));
        assertNotNull(uid);
        assertEquals(uid.longValue(), account.getUserId());

        account.logout(SelectableItem.create("test"), null);
        AccountServerRule.await(() -> host() && account.isLogin() ? null : page);
        assertEquals(0, account.getUserId());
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
                page = Robolectric.buildActivity(AccountMainActivity.class, next).setup();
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

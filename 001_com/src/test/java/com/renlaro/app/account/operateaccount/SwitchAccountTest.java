package com.renlaro.app.account.operateaccount;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.account.R;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.PageType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Job 3 (route switch_account_list): the operator's alternate accounts are listed, and choosing
 * one logs in with it: its session is saved for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchAccountTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void choosingAnAlternateAccountSavesItsSession() throws Exception {
        long owner = server.signedUp("13800000021").getLongValue("userId");
        long smurf = server.server("newSmurf", ClassParameter.from(long.class, owner),
                ClassParameter.from(String.class, "小号一"));

        PageType.switchAccountListPage.jump();
        Activity page = AccountServerRule.await(server::openStarted);
        assertEquals(OperateAccountListFragment.class, ((FragmentActivity) page).getSupportFragmentManager()
                .getFragments().get(0).getClass());
        RecyclerView list = page.findViewById(R.id.recycler_view);
        View item = AccountServerRule.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 1 ? list.getChildAt(0) : null;
        });
        item.findViewById(R.id.btn_switch).performClick();

        JSONObject session = AccountServerRule.await(() -> {
            String saved = AppContext.getInstance().getPreferences().getString("ac_login_session_disk_key", null);
            return saved == null ? null : JSON.parseObject(saved);
        });
        assertEquals(smurf, session.getLongValue("user_id"));
        assertEquals(smurf, (long) server.server("userByTicket",
                ClassParameter.from(String.class, session.getString("service_ticket"))));
    }
}

package com.renlaro.app.account.operateaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.belrador.genericframework.basic.Framework;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.account.R;
import com.renlaro.app.businessbase.modelapi.account.bean.OperateAccountConfig;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.base.config.ConfigManager;
import com.renlaro.app.libraries.channel.DynamicConfigLoader;
import com.renlaro.app.libraries.channel.InitTaskCallback;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.messageapi.MessageCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Route switch_account_list, from the home page's entrance: the operator's alternate
 * accounts are listed, and choosing one logs in with it: its session is saved for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchAccountTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    /** The home page's switch-account icon. */
    private static View find(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()
                == com.renlaro.app.R.drawable.cg_bar_operate_account_entrance) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void choosingAnAlternateAccountSavesItsSession() throws Exception {
        long owner = server.signedUp("13800000021").getLongValue("userId");
        long smurf = server.server("newSmurf", ClassParameter.from(long.class, owner),
                ClassParameter.from(String.class, "小号一"));

        // The app's start loads the dynamic config, whose smurf_enable shows the home page's entrance.
        new DynamicConfigLoader() {
            {
                execute(RuntimeEnvironment.getApplication(), new InitTaskCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            }
        };
        AccountServerRule.await(() -> ConfigManager.getInstance().get(OperateAccountConfig.KEY, OperateAccountConfig.class));
        MessageCenter.init(RuntimeEnvironment.getApplication());
        Framework.getInstance().getNavigator().pushActivity(server.track(Robolectric.buildActivity(Activity.class)).setup().get());
        PageType.mainPage.jump();
        Activity main = AccountServerRule.await(server::openStarted);
        View entrance = AccountServerRule.await(() -> find(main.getWindow().getDecorView()));
        entrance.performClick();
        Fragment accounts = AccountServerRule.await(() -> ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(OperateAccountListFragment.class.getName()));
        RecyclerView list = accounts.getView().findViewById(R.id.recycler_view);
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

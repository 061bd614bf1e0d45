package com.renlaro.app.account.userprofile;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.account.R;
import com.renlaro.app.libraries.channel.PageType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Job 2 (route init_user_profile): a new user's form fills the English name from the nickname's
 * pinyin initials and saves nickname, name, gender and avatar on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewUserProfileTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void formSavesTheProfile() throws Exception {
        long uid = server.signedUp("13800000011").getLongValue("userId");

        PageType.initUserProfilePage.jump();
        Activity page = AccountServerRule.await(server::openStarted);
        ((EditText) page.findViewById(R.id.nickname)).setText("张三");
        assertEquals("zs", ((EditText) page.findViewById(R.id.englishName)).getText().toString());
        ((RadioButton) page.findViewById(R.id.boy)).setChecked(true);
        ((EditText) page.findViewById(R.id.address)).setText("广东.广州.海珠");
        page.findViewById(R.id.btn_finish).performClick();

        JSONObject profile = AccountServerRule.await(() -> {
            JSONObject p = server.server("profile", ClassParameter.from(long.class, uid), ClassParameter.from(long.class, 0L));
            return p.getString("nickname") == null ? null : p;
        });
        assertEquals("张三", profile.getString("nickname"));
        assertEquals("zs", profile.getString("nicknameEn"));
        assertEquals(1, profile.getIntValue("genderId"));
        assertEquals(true, profile.getString("avatarUrl").startsWith("https://"));
    }
}

package com.renlaro.app.account.userprofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.account.R;
import com.renlaro.app.libraries.channel.BitmapUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.share.ShareApiImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Route init_user_profile: a new user's form fills the English name from the nickname's
 * pinyin initials and saves nickname, name, gender and the picked avatar (uploaded) on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewUserProfileTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void formSavesTheProfile() throws Exception {
        long uid = server.signedUp("13800000011").getLongValue("userId");
        ChannelHost.MEDIA_CLOUD.setHost(NGEnv.ONLINE, ChannelHost.CORE.getHost(NGEnv.ONLINE));
        // The service the app registers at its start, to which the page hands activity results.
        ServiceLocator.register(new ShareApiImpl());

        PageType.initUserProfilePage.jump();
        Activity page = AccountServerRule.await(server::openStarted);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), photo, 100,
                Bitmap.CompressFormat.PNG);
        page.findViewById(R.id.iv_avatar).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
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
        // The picked avatar, uploaded: its URL serves the 750-pixel crop.
        try (InputStream in = new URL(profile.getString("avatarUrl")).openStream()) {
            assertEquals(750, BitmapFactory.decodeStream(in).getWidth());
        }
    }
}

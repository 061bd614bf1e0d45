package com.renlaro.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;
import cn.gardero.netadapter.host.NGEnv;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.account.AccountServerRule;
import com.renlaro.app.libraries.channel.BitmapUtils;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.R;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.UserApi;
import com.renlaro.app.mine.model.entity.UserBasicInfo;
import com.renlaro.app.model.user.User;
import com.renlaro.app.share.ShareApiImpl;

import com.renlaro.messageapi.MessageCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Route mine_profilepage: the own profile page loads the user's profile through
 * the user API and shows the nickname and gender the server keeps in its labelled rows; editing
 * them on the page saves them to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfilePageTest {

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pageShowsTheSavedProfile() throws Exception {
        server.signedUp("13800000051");
        // The app's start brings up the message center, which a nickname change notifies.
        MessageCenter.init(RuntimeEnvironment.getApplication());
        Boolean[] saved = new Boolean[1];
        DataResultCallback<Boolean> done = new DataResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                saved[0] = true;
            }

            @Override
            public void onFailure(String code, String message) {
                saved[0] = false;
            }
        };
        UserApi.getInstance().updateNickname("Ann", done);
        assertTrue(AccountServerRule.await(() -> saved[0]));
        saved[0] = null;
        UserApi.getInstance().updateGender(1, done);
        assertTrue(AccountServerRule.await(() -> saved[0]));

        Activity page = openPage();
        AccountServerRule.await(() -> page.findViewById(R.id.op_nick_name) != null
                && shows(page.findViewById(R.id.op_nick_name), "Ann") ? page : null);
        assertTrue(shows(page.findViewById(R.id.op_gender), "男"));
        int[] rows = {R.id.op_nick_name, R.id.op_nick_name_en, R.id.op_gender, R.id.op_birthday, R.id.op_location,
            R.id.op_signature};
        String[] labels = {"昵称", "游戏备用昵称", "性别", "生日", "所在地", "个性签名"};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(labels[i], shows(page.findViewById(rows[i]), labels[i]));
        }

        // Editing the nickname: the page opens the text editor, its OK saves through the user API.
        page.findViewById(R.id.op_nick_name).performClick();
        // The editor opens in the page's own host activity, or a new one when the host differs.
        Activity editor = openEditor(page);
        EditText input = editor.findViewById(R.id.edit_tv);
        assertEquals("Ann", input.getText().toString());
        input.setText("Bea");
        editor.findViewById(R.id.ok).performClick();
        AccountServerRule.await(() -> shows(page.findViewById(R.id.op_nick_name), "Bea") ? page : null);

        // Gender goes through the picker dialog: its second option is saved as id 2.
        page.findViewById(R.id.op_gender).performClick();
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(0)).setValue(1);
        ((ViewGroup) picker.getChildAt(2)).getChildAt(1).performClick();
        AccountServerRule.await(() -> shows(page.findViewById(R.id.op_gender), "女") ? page : null);
        UserBasicInfo[] back = new UserBasicInfo[1];
        UserApi.getInstance().loadBasicInfo(new DataResultCallback<UserBasicInfo>() {
            @Override
            public void onSuccess(UserBasicInfo data) {
                back[0] = data;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        assertEquals("Bea", AccountServerRule.await(() -> back[0]).nickname);
        assertEquals(2, back[0].genderId);
    }

    /**
     * A new avatar is shown at once and uploaded; its URL is saved on the profile, and the page
     * shows it again when reopened.
     */
    @Test
    public void newAvatarIsSavedAndShownAfterReopening() throws Exception {
        JSONObject login = server.signedUp("13800000052");
        JSONObject user = server.server("user", ClassParameter.from(long.class, login.getLongValue("userId")));
        File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.png");
        BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), old, 100,
                Bitmap.CompressFormat.PNG);
        user.put("nickname", "Ann");
        user.put("avatarUrl", Uri.fromFile(old).toString());
        ChannelHost.MEDIA_CLOUD.setHost(NGEnv.ONLINE, ChannelHost.CORE.getHost(NGEnv.ONLINE));
        // The services the app sets up at its start: activity results go through the first, and
        // the second is told of the new avatar.
        ServiceLocator.register(new ShareApiImpl());
        MessageCenter.init(RuntimeEnvironment.getApplication());
        Activity page = openPage();
        ImageView avatar = loadedAvatar(page, 10);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), photo, 100,
                Bitmap.CompressFormat.PNG);
        avatar.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(750, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        AccountServerRule.await(() -> user.getString("avatarUrl").startsWith("http") ? user : null);

        page.finish();
        loadedAvatar(openPage(), 750);
    }

    /** A new nickname reaches the chats: the message center's cached copy of the user is dropped. */
    @Test
    public void newNicknameReachesTheChats() throws Exception {
        JSONObject login = server.signedUp("13800000053");
        String uid = login.getString("userId");
        JSONObject me = server.server("user", ClassParameter.from(long.class, login.getLongValue("userId")));
        me.put("nickname", "Ann");
        MessageCenter.init(RuntimeEnvironment.getApplication());
        User[] cached = new User[1];
        MessageCenter.getInstance().loadUser(uid, user -> cached[0] = user);
        assertEquals("Ann", AccountServerRule.await(() -> cached[0]).name);

        Activity page = openPage();
        AccountServerRule.await(() -> page.findViewById(R.id.op_nick_name) != null
                && shows(page.findViewById(R.id.op_nick_name), "Ann") ? page : null);
        page.findViewById(R.id.op_nick_name).performClick();
        Activity editor = openEditor(page);
        EditText input = editor.findViewById(R.id.edit_tv);
        input.setText("Bea");
        editor.findViewById(R.id.ok).performClick();
        AccountServerRule.await(() -> shows(page.findViewById(R.id.op_nick_name), "Bea") ? page : null);
        cached[0] = null;
        MessageCenter.getInstance().loadUser(uid, user -> cached[0] = user);
        assertEquals("Bea", AccountServerRule.await(() -> cached[0]).name);
    }

    /** The page's avatar once the image of the given width has loaded into it. */
    private static ImageView loadedAvatar(Activity page, int width) throws Exception {
        return AccountServerRule.await(() -> {
            ImageView view = page.findViewById(R.id.avatar_iv);
            return view != null && view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width ? view : null;
        });
    }

    /** Opens the page from the activity in front, as from the launcher at the app's start. */
    private Activity openPage() throws Exception {
        Framework.getInstance().getNavigator().pushActivity(server.track(Robolectric.buildActivity(Activity.class)).setup().get());
        PageType.mineProfilePage.jump();
        return AccountServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return server.openStarted();
        });
    }

    private static Activity openEditor(Activity page) throws Exception {
        Activity[] editor = {page};
        AccountServerRule.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                editor[0] = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            return editor[0].findViewById(R.id.edit_tv);
        });
        return editor[0];
    }
}

package com.renlaro.app.socialgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.ui.view.OptionNaviView;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A group's details: its rows carry their titles; a member's group nickname and
 * private-letter switch reach the server, where another member reads them, and the member count
 * drops when she quits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class SocialGroupDetailsTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    @After
    public void closePages() {
        ChatScreensTest.closePages();
    }

    private static View row(View page, String title) {
        View row = ChatScreensTest.find(page, title);
        while (!(row instanceof OptionNaviView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void nicknameAndPrivateLettersReachTheServerAndQuittingCountsDown() throws Exception {
        long sg = SocialGroupPageTest.starClub(im);
        String[] bob = im.user("13800000191", "Bob");
        JSONObject query = new JSONObject();
        query.put("socialGroupId", sg);
        im.post("client/1/socialGroup.join", bob[1], query);
        long ann = im.loggedIn("13800000190", "Ann");
        // the group's page enters it (Ann joins) and hands its detail and model to the details sheet
        SocialGroupModel model = new SocialGroupModel(sg);
        SocialDetail[] entered = new SocialDetail[1];
        model.enterSocialGroup(sg, false, new PagedCallback<SocialDetail, Object>() {
            @Override
            public void onSuccess(SocialDetail detail, Object channels) {
                entered[0] = detail;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        View page = ChatScreensTest.open(PageType.socialGroupDetailsDialog.targetClassName, new BundleBuilder()
                .putParcelable("socialGroupDetails", ImAppRule.await(() -> entered[0]))
                .putParcelable("socialGroupModel", model).getBundle());
        ChatScreensTest.awaitTexts(page, "群昵称", "允许私信", "全部标记为已读", "退出社群", "2位 成员");

        row(page, "群昵称").performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_danmaku)).setText("Starry");
        input.findViewById(R.id.btn_danmaku_send).performClick();
        ChatScreensTest.awaitTexts(page, "Starry");
        OptionNaviView letters = (OptionNaviView) row(page, "允许私信");
        assertTrue(letters.getSwitchView().isShown() && letters.isSwitchChecked());
        letters.getSwitchView().performClick();
        ImAppRule.await(() -> letters.isSwitchChecked() ? null : true);
        JSONObject who = new JSONObject();
        who.put("socialGroupId", sg);
        who.put("userId", ann);
        JSONObject seen = im.post("client/1/socialGroup.getUserInfoByUserId", bob[1], who);
        assertEquals("Starry", seen.getString("groupNickname"));
        assertEquals(2, seen.getIntValue("allowPrivateLetter"));

        row(page, "退出社群").performClick();
        ChatScreensTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ChatScreensTest.awaitTexts(page, "加入社群", "1位 成员");
    }

    @Test
    public void aRestoredSheetTurnsPrivateLettersOffAndOnAgain() throws Exception {
        long sg = SocialGroupPageTest.starClub(im);
        im.loggedIn("13800000192", "Ann");
        SocialGroupModel model = new SocialGroupModel(sg);
        SocialDetail[] entered = new SocialDetail[1];
        model.enterSocialGroup(sg, false, new PagedCallback<SocialDetail, Object>() {
            @Override
            public void onSuccess(SocialDetail detail, Object channels) {
                entered[0] = detail;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        // the sheet's extras come back from saved state as copies
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(new BundleBuilder().putParcelable("socialGroupDetails", ImAppRule.await(() -> entered[0]))
                .putParcelable("socialGroupModel", model).getBundle());
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(SocialDetail.class.getClassLoader());
        View page = ChatScreensTest.open(PageType.socialGroupDetailsDialog.targetClassName, restored);
        ChatScreensTest.awaitTexts(page, "允许私信");
        OptionNaviView letters = (OptionNaviView) row(page, "允许私信");
        assertTrue(letters.isSwitchChecked());
        letters.getSwitchView().performClick();
        ImAppRule.await(() -> letters.isSwitchChecked() ? null : true);
        letters.getSwitchView().performClick();
        ImAppRule.await(() -> letters.isSwitchChecked() ? true : null);
    }

    @Test
    public void aRestoredSheetOffersJoiningAgainAfterQuitting() throws Exception {
        long sg = SocialGroupPageTest.starClub(im);
        im.loggedIn("13800000193", "Ann");
        SocialGroupModel model = new SocialGroupModel(sg);
        SocialDetail[] entered = new SocialDetail[1];
        model.enterSocialGroup(sg, false, new PagedCallback<SocialDetail, Object>() {
            @Override
            public void onSuccess(SocialDetail detail, Object channels) {
                entered[0] = detail;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        // the sheet's extras come back from saved state as copies
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(new BundleBuilder().putParcelable("socialGroupDetails", ImAppRule.await(() -> entered[0]))
                .putParcelable("socialGroupModel", model).getBundle());
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(SocialDetail.class.getClassLoader());
        View page = ChatScreensTest.open(PageType.socialGroupDetailsDialog.targetClassName, restored);
        ChatScreensTest.awaitTexts(page, "退出社群");
        row(page, "退出社群").performClick();
        ChatScreensTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ChatScreensTest.awaitTexts(page, "加入社群");
        // the option now joins, not quits once more
        row(page, "加入社群").performClick();
        ChatScreensTest.awaitTexts(page, "退出社群");
    }

    @Test
    public void aRestoredSheetOffersTheNewNicknameToEditAgain() throws Exception {
        long sg = SocialGroupPageTest.starClub(im);
        im.loggedIn("13800000194", "Ann");
        SocialGroupModel model = new SocialGroupModel(sg);
        SocialDetail[] entered = new SocialDetail[1];
        model.enterSocialGroup(sg, false, new PagedCallback<SocialDetail, Object>() {
            @Override
            public void onSuccess(SocialDetail detail, Object channels) {
                entered[0] = detail;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        // the sheet's extras come back from saved state as copies
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(new BundleBuilder().putParcelable("socialGroupDetails", ImAppRule.await(() -> entered[0]))
                .putParcelable("socialGroupModel", model).getBundle());
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(SocialDetail.class.getClassLoader());
        View page = ChatScreensTest.open(PageType.socialGroupDetailsDialog.targetClassName, restored);
        ChatScreensTest.awaitTexts(page, "群昵称");
        row(page, "群昵称").performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText field = (EditText) input.findViewById(R.id.et_danmaku);
        field.setText("Starry");
        input.findViewById(R.id.btn_danmaku_send).performClick();
        ChatScreensTest.awaitTexts(page, "Starry");
        // the nickname dialog opens again on the new name
        row(page, "群昵称").performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("Starry", field.getText().toString());
    }
}

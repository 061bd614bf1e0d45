package com.renlaro.app.businessbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.renlaro.app.AppTestHost;
import com.renlaro.app.R;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.ChannelHost2;
import com.renlaro.app.libraries.channel.StartPermissionDialog;
import com.renlaro.app.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The cold start: the version check refuses; behind it, a first start asks for the
 * agreement, and accepting it sets the app up and opens the main screen with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void firstStartShowsCheckThenAgreementThenMainScreen() throws Exception {
        AppTestHost.newProcess();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check instanceof MessageDialog && check.isShowing());

        // Behind the check, as LaunchActivity goes on when it passes.
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", true);
        check.dismiss();
        launch.newIntent(launcher);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof StartPermissionDialog);
        ChannelHost2 app = (ChannelHost2) RuntimeEnvironment.getApplication();
        assertFalse(app.isAttached());

        agreement.findViewById(R.id.btn_accept).performClick();
        assertTrue(app.isAttached());
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        assertTrue(main.getCurrentFragment() instanceof MainFragment);
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar)).getChildCount());
    }

    @Test
    public void laterStartSkipsTheAgreement() throws Exception {
        AppTestHost.agree();
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", true);
        Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof StartPermissionDialog);
        assertTrue(AppTestHost.nextStarted() instanceof MainActivity);
    }

    @Test
    public void workPostedAfterSetupRuns() {
        AppTestHost.agree();
        final boolean[] ran = new boolean[1];
        ((ChannelHost2) RuntimeEnvironment.getApplication()).post(() -> ran[0] = true);
        assertTrue(ran[0]);
    }
}

package com.renlaro.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrador.genericframework.basic.Framework;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.businessbase.modelapi.share.entity.GameInvitationMsg;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.share.view.ShareBottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareSheetTest {

    @Test
    public void sharedLinkOpensTheSheetAndCopyLinkPutsItOnTheClipboard() {
        Activity activity = sharingPage();
        new ShareApiImpl().shareWithInfos(activity, "http://127.0.0.1/share?id=1", new ArrayList<>());
        assertEquals(" http://127.0.0.1/share?id=1", copyLink(activity));
    }

    /** A room's invitation (the room page's share, by user 1001) links to the H5 host's share page. */
    @Test
    public void roomInvitationLinksToTheH5HostsSharePage() {
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (p, m, a) -> m.getReturnType() == long.class ? 1001L : null));
        Activity activity = sharingPage();
        new ShareApiImpl().sendInvitationWithInfos(activity, GameInvitationMsg.to(null, "Star", 7, "ann's room", 8),
                new ArrayList<>());
        assertEquals("ann's room " + ChannelHost.H5.getDefaultHost() + "/share?pageType=room&gameId=7&userId=1001&version=2.2.1.1",
                copyLink(activity));
    }

    /** A parameter holding its picture is parcelled, as an intent extra is, and read back whole. */
    @Test
    public void aParameterWithItsPictureGoesThroughAParcel() {
        ShareParameter param = new ShareParameter();
        param.setShareText("hi");
        param.setSharePic(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        Parcel parcel = Parcel.obtain();
        param.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ShareParameter back = ShareParameter.CREATOR.createFromParcel(parcel);
        assertEquals("hi", back.getShareText());
        assertEquals(4, back.getSharePic().getWidth());
    }

    @After
    public void dropAccountService() {
        ServiceLocator.setAccountService(null);
    }

    /**
     * The page that shares, as the framework tracks the app's pages (the sheet asks it for the
     * page on top).
     */
    private static Activity sharingPage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppInitializer.initSdks(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Framework.getInstance().getNavigator().pushActivity(activity);
        return activity;
    }

    /** Taps the open sheet's copy link; returns what it put on the clipboard. */
    private static String copyLink(Activity activity) {
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareBottomSheetDialog);
        View copyLink = findByText(laidOut(sheet.getWindow().getDecorView()), "复制链接");
        Framework.getInstance().getNavigator().removeActivity(activity);
        assertNotNull(copyLink);
        ((View) copyLink.getParent()).performClick();
        ShadowLooper.idleMainLooper();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The host's part: lays the sheet's window out (twice: the rows hold lists of their own). */
    private static View laidOut(View decor) {
        for (int i = 0; i < 2; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, 1080, decor.getMeasuredHeight());
            ShadowLooper.idleMainLooper();
        }
        return decor;
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.renlaro.app.im.hybridarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.AppInitializer;
import com.renlaro.app.AppTestHost;
import com.renlaro.app.im.R;
import com.renlaro.app.im.util.HybridArticleOpener;
import com.renlaro.app.libraries.channel.AccountService;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.AppEnvironment;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BitmapUtils;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.UserService;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 5, the multi-image article composer (route im_hybrid_article_edit), opened as a send bar
 * opens it. A picked image is shown in the editor and uploaded through the IM's file upload; here
 * the upload has no OSS endpoint or token server (both are blank in the code), so it ends in the
 * composer's failed state: the retry mask shows, and submit retries the upload, reports the
 * failure and posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridArticleComposerTest {

    @After
    public void tearDown() {
        ServiceLocator.setAccountService(null);
        ServiceLocator.setUserService(null);
    }

    @Test
    public void pickedImageShowsAndFailedUploadIsNotPosted() throws Exception {
        // An earlier test's pages stay the navigator's current activity: the page would open in them.
        AppTestHost.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        MessageCenter.init(app);
        // Signed in (login answers at once), and the user service the page hands activity results to.
        InvocationHandler signedIn = (proxy, method, args) -> {
            if (args != null && args.length == 2 && args[1] instanceof BindPhoneCallback) {
                ((BindPhoneCallback) args[1]).onSuccess();
            }
            Class<?> type = method.getReturnType();
            return type == long.class ? (Object) 1L : type == boolean.class ? (Object) true : null;
        };
        ServiceLocator.setAccountService((AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{AccountService.class}, signedIn));
        ServiceLocator.setUserService((UserService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{UserService.class}, signedIn));

        AtomicReference<MessageInfo> posted = new AtomicReference<>();
        HybridArticleOpener.openHybridArticle(1, "draft", null, null, null, null, posted::set, "", new MessageStat() {
            @Override
            public Bundle getStatBundle() {
                return new Bundle();
            }

            @Override
            public String getStatPrefix() {
                return "im_";
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(
            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        File photo = new File(app.getCacheDir(), "photo.png");
        BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), photo, 100,
            Bitmap.CompressFormat.PNG);
        page.findViewById(R.id.btn_pick_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();

        // The editor shows the picked image (bound with its local copy), then marks it failed.
        View image = page.findViewById(R.id.image_content);
        assertTrue(new File((String) image.getTag()).isFile());
        long end = System.currentTimeMillis() + 20000;
        while (page.findViewById(R.id.rl_retry_mask).getVisibility() != View.VISIBLE) {
            assertTrue("upload never failed", System.currentTimeMillis() < end);
            Thread.sleep(50);
            settle();
        }

        // Submit retries the failed upload, which fails again: the failure is told, nothing is posted.
        page.findViewById(R.id.btn_submit).performClick();
        end = System.currentTimeMillis() + 20000;
        while (!"图片或视频上传失败，请稍后再试。".equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no failure toast", System.currentTimeMillis() < end);
            Thread.sleep(50);
            settle();
        }
        assertNull(posted.get());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_retry_mask).getVisibility());
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}

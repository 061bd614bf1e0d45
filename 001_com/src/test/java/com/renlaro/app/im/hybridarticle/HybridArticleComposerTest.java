package com.renlaro.app.im.hybridarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.MessageImageData;

import com.alibaba.fastjson.JSON;
import com.renlaro.app.AppInitializer;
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
import com.renlaro.stubserver.StubServer;

import org.junit.After;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 5, the multi-image article composer (route im_hybrid_article_edit), opened as a send bar
 * opens it: a picked image is uploaded through the IM's file upload (the OSS stand-in), and on
 * submit the composed image message, carrying the uploaded address, goes back to the page that
 * opened the composer, which sends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridArticleComposerTest {

    @After
    public void tearDown() {
        ServiceLocator.setAccountService(null);
        ServiceLocator.setUserService(null);
        StubServer.stop();
    }

    @Ignore("the upload fails before the OSS stand-in is reached: OssUploader2 gets no upload token "
        + "(DefaultTokenProvider's token server) and the stand-in server has no storage for the PUT yet")
    @Test
    public void pickedImageIsUploadedAndPosted() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        AppContext.getInstance().setEnvironment(new AppEnvironment(app));
        AppInitializer.initSdks(app);
        MessageCenter.init(app);
        // The signed-in account (login answers at once) and the user service the pages' activity
        // hands activity results to.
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
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        File photo = new File(app.getCacheDir(), "photo.png");
        BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), photo, 100,
            Bitmap.CompressFormat.PNG);
        page.findViewById(R.id.btn_pick_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf((Activity) page).getNextStartedActivityForResult();
        shadowOf((Activity) page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        page.findViewById(R.id.btn_submit).performClick();

        long end = System.currentTimeMillis() + 20000;
        while (posted.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        MessageImageData image = JSON.parseObject(posted.get().getData(), MessageImageData.class);
        assertTrue(image.url.startsWith("http://"));
        assertEquals(300, image.width);
    }
}

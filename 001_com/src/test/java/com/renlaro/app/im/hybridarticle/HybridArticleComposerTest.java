package com.renlaro.app.im.hybridarticle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.im.ImAppRule;
import com.renlaro.app.im.R;
import com.renlaro.app.im.message.ChatScreensTest;
import com.renlaro.app.libraries.channel.BitmapUtils;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.share.ShareApiImpl;
import com.renlaro.messageapi.FileTransferCallback;
import com.renlaro.messageapi.MessageCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * An image sent in a chat: the chat's send bar opens the multi-image article composer
 * (route im_hybrid_article_edit) with the typed text; a picked image is uploaded through the IM's
 * file upload (the media cloud's token and storage), and the article is sent to the chat's other
 * user, whose history holds it with the URL the image is served at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h720dp")
public class HybridArticleComposerTest {

    @Rule
    public final ImAppRule im = new ImAppRule();

    private ActivityController<? extends Activity> composer;

    @After
    public void closePages() {
        if (composer != null) {
            composer.pause().stop().destroy();
        }
        ChatScreensTest.closePages();
        ServiceLocator.setShareService(null);
    }

    @Test
    public void pickedImageIsSentAndSeenByTheOtherUser() throws Exception {
        String[] bob = im.user("13800000102", "bob");
        long ann = im.loggedIn("13800000101", "ann");
        // The user service that AppDelegate registers: the pages hand it their activity results.
        ServiceLocator.register(new ShareApiImpl());
        Application app = RuntimeEnvironment.getApplication();
        View chat = ChatScreensTest.open(PageType.imMessageListPage.targetClassName,
            new BundleBuilder().putString("targetId", bob[0]).getBundle());
        ImAppRule.await(() -> MessageCenter.getInstance().getChatApi().getCurrentConversation());
        ((EditText) chat.findViewById(R.id.et_text)).setText("look");
        chat.findViewById(R.id.btn_to_multi_img).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        composer = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Activity page = composer.get();

        File photo = new File(app.getCacheDir(), "photo.png");
        BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), photo, 100,
            Bitmap.CompressFormat.PNG);
        page.findViewById(R.id.btn_pick_image).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.btn_submit).performClick();

        // Bob's app reads its history: the article, with the image at its URL.
        JSONObject sent = ImAppRule.await(() -> {
            JSONObject query = new JSONObject();
            query.put("chatType", 1);
            query.put("targetId", String.valueOf(ann));
            JSONArray list = im.post("cs/app/imMsg.listHistory", bob[1], query).getJSONArray("list");
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return list.isEmpty() ? null : list.getJSONObject(0);
        });
        assertEquals("custom_audit_multi_image_text", sent.getString("dataType"));
        JSONObject article = JSON.parseObject(sent.getString("data"));
        assertEquals("look", article.getString("content"));
        try (InputStream in = new URL(article.getJSONArray("imageUrls").getString(0)).openStream()) {
            byte[] served = new byte[(int) photo.length() + 1];
            int n = 0;
            for (int r; (r = in.read(served, n, served.length - n)) > 0; ) {
                n += r;
            }
            assertArrayEquals(Files.readAllBytes(photo.toPath()), java.util.Arrays.copyOf(served, n));
        }
    }

    @Test
    public void anUploadsProgressGivesTheTotalFirst() throws Exception {
        im.loggedIn("13800000101", "ann");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        Files.write(photo.toPath(), new byte[20000]);
        long[] first = new long[2];
        String[] url = new String[1];
        MessageCenter.getInstance().uploadFile(photo, new FileTransferCallback() {
            @Override
            public void onProgress(File file, long total, long count, long speed) {
                if (first[0] == 0) {
                    first[0] = total;
                    first[1] = count;
                }
            }

            @Override
            public void onUploadSuccess(File file, String uploadUrl, long duration) {
                url[0] = uploadUrl;
            }

            @Override
            public void onFileReady(File file, String code, String message) {
                url[0] = "";
            }
        });
        ImAppRule.await(() -> url[0]);
        assertEquals(20000, first[0]);
        assertTrue(first[1] < first[0]);
    }
}

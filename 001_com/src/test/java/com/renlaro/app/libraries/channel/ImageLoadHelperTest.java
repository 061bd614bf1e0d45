package com.renlaro.app.libraries.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * ImageLoadHelper loads a file url into an ImageLoadView and reports success; a url that
 * cannot be fetched reports failure and leaves the error placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoadHelperTest {

    private static String load(ImageLoadView view, String url) throws Exception {
        final String[] result = new String[1];
        ImageLoadHelper.loadImage(view, url, ImageLoadHelper.getDefaultOptions().callback(new ImageLoader.LoadCallback() {
            @Override
            public void onSuccess(String u, Drawable drawable) {
                result[0] = "ok";
            }

            @Override
            public void onFailure(String u, Exception ex) {
                result[0] = "fail";
            }
        }));
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    public void fileUrlIsShownAndAMissingFileReportsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app);
        File file = new File(app.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageLoadView view = new ImageLoadView(app);

        assertEquals("ok", load(view, ImageLoader.fileUrl(file.getPath())));
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        assertEquals("fail", load(view, "http://127.0.0.1:1/none.png"));
        assertTrue(!(view.getDrawable() instanceof BitmapDrawable));
    }
}

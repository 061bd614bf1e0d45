package com.renlaro.app.libraries.uikit;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The shadow strip: built in code, with only a context, it lays out and draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShadowViewTest {

    @Test
    public void aShadowViewBuiltInCodeLaysOutAndDraws() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowView view = new ShadowView(activity);
        view.layout(0, 0, 100, 20);
        view.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
    }
}

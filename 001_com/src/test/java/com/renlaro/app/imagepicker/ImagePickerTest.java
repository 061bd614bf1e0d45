package com.renlaro.app.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.renlaro.app.libraries.channel.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickerTest {

    @Test
    public void aPickedImageComesBackCutToTheCropSize() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        File source = new File(activity.getCacheDir(), "photo.png");
        BitmapUtils.saveBitmapToFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), source, 100,
                Bitmap.CompressFormat.PNG);
        String[] path = new String[1];

        ImagePicker.from(fragment)
                .mimeTypes(MimeType.ofImage(true), false)
                .maxSelectable(1)
                .cropSize(true, 750, 750)
                .setResultCallback(data -> path[0] = ImagePicker.obtainPath(data))
                .requestCode(255);

        ShadowActivity.IntentForResult request = shadowOf((Activity) activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf((Activity) activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(source)));

        assertNotNull(path[0]);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path[0], size);
        assertEquals(750, size.outWidth);
        assertEquals(750, size.outHeight);
    }
}

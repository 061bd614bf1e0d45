package com.renlaro.app.previewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renlaro.app.AppTestHost;
import com.renlaro.app.businessbase.activity.MainActivity;
import com.renlaro.app.businessbase.ui.dialog.ListDialog;
import com.renlaro.app.libraries.channel.PageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Job 4: the previewer opens a list of images at an index, pages between them, and a long press on
 * an image offers to save it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewerTest {

    @Test
    public void opensAtTheIndexPagesAndLongPressOffersSaving() throws Exception {
        AppTestHost.agree();
        PageType.mainPage.jump();
        MainActivity main = (MainActivity) AppTestHost.nextStarted();
        ArrayList<PreViewItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            items.add(PreViewItem.newImageItem("http://127.0.0.1:18080/img/" + i + ".png"));
        }

        MediaPreviewer.open(items, 1);
        AppTestHost.idle();
        MediaPreviewer previewer = (MediaPreviewer) main.getCurrentFragment();
        ViewPager pager = (ViewPager) ((ViewGroup) previewer.getView()).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        AppTestHost.idle();
        assertEquals(2, pager.getCurrentItem());
        View page = ((PreviewPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertTrue(page.performLongClick());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
    }
}

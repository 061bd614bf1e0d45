package com.renlaro.app.libraries.uikit.ptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PtrFrameLayoutTest {

    /** A header that records what the frame tells it. */
    static class Header extends FrameLayout implements PtrUIHandler {
        final List<String> calls = new ArrayList<>();

        Header(Activity activity) {
            super(activity);
        }

        @Override public void onUIReset(PtrFrameLayout frame) { calls.add("reset"); }
        @Override public void onUIRefreshPrepare(PtrFrameLayout frame) { calls.add("prepare"); }
        @Override public void onUIRefreshBegin(PtrFrameLayout frame, PtrIndicator indicator) { calls.add("begin"); }
        @Override public void onUIRefreshEnd(PtrFrameLayout frame) { calls.add("end"); }
        @Override public void onUIRefreshComplete(PtrFrameLayout frame, boolean success) { calls.add("complete " + success); }
        @Override public void onUIPositionChange(PtrFrameLayout frame, boolean touch, byte status, PtrIndicator indicator) { }
    }

    /**
     * The frame scrolls by posting itself until its scroller is done, so the clock must move on
     * between its steps.
     */
    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 300; i++) {
            SystemClock.sleep(10);
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
        }
    }

    @Test
    public void refreshRunsTheHandlerAndWaitsForTheHeadersCompletionAnimation() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PtrFrameLayout frame = new PtrFrameLayout(activity);
        frame.addView(new View(activity));
        Header header = new Header(activity);
        header.setLayoutParams(new ViewGroup.LayoutParams(-1, 200));
        frame.setHeaderView(header);
        // The frame takes its content view when inflated from a layout, as the app's pages are.
        Method finishInflate = in.srain.cube.views.ptr.PtrFrameLayout.class.getDeclaredMethod("onFinishInflate");
        finishInflate.setAccessible(true);
        finishInflate.invoke(frame);
        activity.setContentView(frame, new ViewGroup.LayoutParams(-1, -1));
        frame.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 600, 1000);
        int[] refreshes = new int[1];
        frame.setPtrHandler(new RefreshHandler() {
            @Override
            public void onRefresh(PtrFrameLayout f) {
                refreshes[0]++;
            }
        });

        frame.autoRefresh();
        settle();
        assertEquals(1, refreshes[0]);
        assertTrue(frame.isRefreshing());

        frame.refreshComplete(false, true);
        settle();
        assertTrue(header.calls.contains("complete true"));
        // The header is still shown until its completion animation reports its end.
        assertFalse(header.calls.contains("end"));

        frame.onRefreshCompleteAnimationEnd();
        settle();
        assertTrue(header.calls.contains("end"));
        assertFalse(frame.isRefreshing());
    }
}

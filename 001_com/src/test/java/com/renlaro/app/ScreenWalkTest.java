package com.renlaro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaro.app.index.ui.view.VerticalSlideLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The app from its start on a phone of 360 by 740 dp, as the launcher runs it, followed by touch to the
 * screens within three touches: on each, every control that shows has a size, lies on the screen
 * (or in a list, pager or slide the user scrolls) and takes a touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
// a process of its own, as the launcher expects (the other tests leave the app's statics, e.g. its hosts, changed):
// a sandbox set apart by a package of its own to instrument, which holds no class
@Config(qualifiers = "w360dp-h740dp", instrumentedPackages = "com.renlaro.app.walk")
public class ScreenWalkTest {

    @Test
    public void everyControlOnTheWayInShowsAndTakesATouch() throws Exception {
        Start start = new Start();
        Start.addGroups("StarClub:7:Star:guides");
        List<String> faults = new ArrayList<>();
        try {
            start.launch();
            check(start, "the agreement", faults);
            // each touch, then a text the screen it leads to shows
            String[] walk = {"tap 同意", "首页", "tap StarClub", "开始游戏", "tap btn_back", "游戏库", "tap 消息", "获取验证码",
                "type ac_phone_num_input=13800000001", "13800000001", "tap 获取验证码", "验证码已发送至 13800000001", "back", "我的"};
            for (int i = 0; i < walk.length; i += 2) {
                start.step(walk[i]);
                assertTrue(walk[i] + " leads to " + walk[i + 1], start.shows(walk[i + 1]));
                check(start, walk[i], faults);
            }
        } finally {
            start.quit();
        }
        assertEquals("", String.join("\n", faults));
    }

    /** The faults of the window in front: each visible control that is 0 px, off the screen or covered. */
    private static void check(Start start, String screen, List<String> faults) {
        View window = start.roots().get(0);
        walk(window, window, screen, faults);
    }

    private static void walk(View window, View view, String screen, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = view.isClickable() || view.isLongClickable();
        if (control) {
            Rect shown = new Rect();
            String fault = null;
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                fault = "is 0 px";
            } else if (!view.getGlobalVisibleRect(shown)) {
                fault = scrolled(view) ? null : "is off the screen";
            } else {
                View touched = target(window, shown.centerX(), shown.centerY());
                Rect over = new Rect();
                // one that lies wholly under what takes the touch is under a page or a bar shown over it
                if (!reaches(touched, view) && !(touched.getGlobalVisibleRect(over) && over.contains(shown))) {
                    fault = "is covered by " + name(touched);
                }
            }
            if (fault != null) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                faults.add(screen + ": " + name(view) + " at " + at[0] + "," + at[1] + " of "
                        + view.getWidth() + "x" + view.getHeight() + " " + fault);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!beneath(group, i)) {
                    walk(window, group.getChildAt(i), screen, faults);
                }
            }
        }
    }

    /** Whether a later child, a page that takes every touch on it (e.g. a page opened over another), covers the child. */
    private static boolean beneath(ViewGroup group, int child) {
        Rect under = new Rect();
        Rect over = new Rect();
        group.getChildAt(child).getHitRect(under);
        for (int i = child + 1; i < group.getChildCount(); i++) {
            View page = group.getChildAt(i);
            page.getHitRect(over);
            if (page.getVisibility() == View.VISIBLE && !under.isEmpty() && over.contains(under) && takesAll(page)) {
                return true;
            }
        }
        return false;
    }

    private static boolean takesAll(View page) {
        if (page.isClickable()) {
            return true;
        }
        ViewGroup group = page instanceof ViewGroup ? (ViewGroup) page : null;
        View only = group != null && group.getChildCount() == 1 ? group.getChildAt(0) : null;
        return only != null && only.getVisibility() == View.VISIBLE && only.getWidth() == page.getWidth()
                && only.getHeight() == page.getHeight() && takesAll(only);
    }

    /** Whether a list, pager or slide that the user moves holds the view (what lies past its edge is scrolled to). */
    private static boolean scrolled(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            View p = (View) parent;
            if (p.canScrollVertically(1) || p.canScrollVertically(-1) || p.canScrollHorizontally(1)
                    || p.canScrollHorizontally(-1) || p instanceof ViewPager || p instanceof VerticalSlideLayout) {
                return true;
            }
        }
        return false;
    }

    /** Whether the touch's view is the control, inside it, or holds it (a row that takes the touch for its text). */
    private static boolean reaches(View touched, View control) {
        for (View v = touched; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) {
                return true;
            }
        }
        for (View v = control; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == touched) {
                return true;
            }
        }
        return false;
    }

    /** The view a touch at that point of the screen reaches: the top one that takes touches, as a ViewGroup hands it on. */
    private static View target(View view, int x, int y) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View touched = target(group.getChildAt(i), x, y);
                if (touched != null) {
                    return touched;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        String id = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }
}

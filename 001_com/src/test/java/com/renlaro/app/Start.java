package com.renlaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric as Android would: the Application from the manifest, then
 * LaunchActivity, and prints what shows. It then goes on behind the version check, as
 * LaunchActivity does, opens -Droute (a route key or a link) if given, and taps each text of
 * -Dtap (comma separated), printing what shows after each step. Not a test: run it with
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Droute=..] [-Dtap=..]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Activity top;

    @Test
    public void start() throws Exception {
        startStandInServer();
        Intent intent = launchIntent(System.getProperty("route"));
        ActivityController<? extends Activity> launch = Robolectric.buildActivity(
                activityClass("com.renlaro.app.businessbase.activity.LaunchActivity"), intent).setup();
        top = launch.get();
        settle();
        print("start");

        // The check's dialog stays in force; the host goes on behind it, where LaunchActivity does.
        Field verified = Class.forName("com.renlaro.app.businessbase.activity.OfficialVersionChecker")
                .getDeclaredField("sVerified");
        verified.setAccessible(true);
        verified.setBoolean(null, true);
        Dialog check = ShadowDialog.getLatestDialog();
        if (check != null) {
            check.dismiss();
        }
        launch.newIntent(intent);
        settle();
        print("behind the version check");

        String taps = System.getProperty("tap");
        if (!TextUtils.isEmpty(taps)) {
            for (String text : taps.split(",")) {
                tap(text.trim());
                settle();
                print("tap \"" + text.trim() + "\"");
            }
        }
    }

    /**
     * The stand-in for the app's servers (stubs/), on the port the host config names, when built.
     */
    private static void startStandInServer() {
        try {
            Class<?> server = Class.forName("com.renlaro.stubserver.StubServer");
            server.getMethod("start", int.class).invoke(null, server.getField("DEFAULT_PORT").getInt(null));
        } catch (Exception e) {
            System.out.println("no stand-in server: " + e);
        }
    }

    private static Intent launchIntent(String route) {
        if (TextUtils.isEmpty(route)) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String link = route.contains(":") ? route : "renlaro://com.renlaro.app/open?pageType=" + Uri.encode(route);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    /**
     * Runs what the main thread has queued, and creates each activity the app started.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && top != null) {
                next = shadowOf(top).getNextStartedActivity();
            }
            if (next == null) {
                return;
            }
            top = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get();
        }
    }

    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null && top != null) {
            view = find(top.getWindow().getDecorView(), text);
        }
        if (view == null) {
            System.out.println("no visible text \"" + text + "\"");
            return;
        }
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null) {
            view.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(String step) {
        System.out.println("== " + step);
        Activity activity = top;
        System.out.println("activity: " + (activity == null ? "none" : activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "")));
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty()) {
                System.out.println("fragment: " + fragments.get(fragments.size() - 1).getClass().getName());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialog.getClass().getName());
            System.out.println("texts: " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>()));
        } else if (activity != null && !activity.isFinishing()) {
            System.out.println("texts: " + texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
        }
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}

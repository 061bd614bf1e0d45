package com.renlaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in the tests: runs the main thread and creates the activities the app starts.
 */
public final class AppTestHost {

    /**
     * The user has agreed: stores the choice and runs the main-process setup, as accepting does.
     */
    public static void agree() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        app.detach();
        app.attach();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates the activity the app started last, or returns null when it started none.
     */
    @SuppressWarnings("unchecked")
    public static Activity nextStarted() throws ClassNotFoundException {
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return activity;
    }
}

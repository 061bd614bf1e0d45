package com.renlaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.Navigator;

import com.renlaro.app.businessbase.activity.OfficialVersionChecker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in the tests: runs the main thread and creates the activities the app starts.
 */
public final class AppTestHost {

    /**
     * The user has agreed: stores the choice and runs the main-process setup, as accepting does.
     */
    public static void agree() {
        newProcess();
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        app.detach();
        app.attach();
        idle();
    }

    /**
     * Tests share one process: the framework (started once) still holds the activities of an
     * earlier test and its application. They are finished and forgotten, the navigator is handed
     * this test's application and the version check is not yet passed, as a new process has it.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(OfficialVersionChecker.class, "sVerified", false);
        Navigator navigator = Framework.getInstance().getNavigator();
        if (navigator != null) {
            navigator.finishAllActivities();
            ReflectionHelpers.setField(navigator, "currentActivity", null);
            navigator.setContext(RuntimeEnvironment.getApplication());
        }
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

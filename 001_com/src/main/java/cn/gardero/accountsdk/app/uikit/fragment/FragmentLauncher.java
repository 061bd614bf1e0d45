/*
 * Opens fragments by sending an Intent to the calling activity's own class, carrying only the
 * fragment's class name and a launch mode. The fragment object, with its extras and
 * ResultCallback, waits in a static cache keyed by that name. The receiving activity passes the
 * intent to handleIntent, which takes each fragment out of the cache and shows it with
 * showFragment or showDialog. Back presses first ask the top BaseFragment to intercept, then
 * either pop the back stack or finish the activity when one entry or fewer remains. As the
 * back-stack listener, onBackStackChanged calls onHide and onShow and keeps each fragment's
 * backStackHidden flag in step; the static maps are shared by every launcher in the process.
 */
package cn.gardero.accountsdk.app.uikit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener.ResultCallback;

import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.SdkReflectionUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class FragmentLauncher implements FragmentManager.OnBackStackChangedListener {

    public static final String DIALOG_TAG = "dialog";
    /**
     * The launchers here only write MODE_ADD and MODE_DIALOG. showFragment treats MODE_POP as
     * reuse-if-present, MODE_ADD as add, and every other value, including MODE_REPLACE and
     * MODE_SINGLE, as replace.
     */
    public static final int MODE_REPLACE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_POP = 2;
    public static final int MODE_ADD = 3;
    public static final int MODE_DIALOG = 4;
    public static final String EXTRA_FRAGMENT_TAG = "ftag";
    public static final String EXTRA_LAUNCHER_MODE = "launcherMode";
    private static final String TAG = "FragmentHelper";
    private static final boolean DEBUG = false;
    /**
     * Holds each fragment between startActivity and handleIntent, which removes the entry when it
     * reads it. Because it is keyed by class name, a second launch of the same class before the
     * first is handled replaces the earlier instance.
     */
    private static HashMap<String, Fragment> fragmentCache = new HashMap<>(4);
    /**
     * A separate tag-to-callback store. takeResultCallback removes on read, so each stored
     * callback can be taken once, and putting the same tag again replaces the older callback.
     */
    private static HashMap<String, ResultCallback> resultCallbacks = new HashMap<>(4);

    private final FragmentActivity activity;
    private BackListener backListener;

    public static void putResultCallback(String tag, ResultCallback callback) {
        resultCallbacks.put(tag, callback);
    }

    public static ResultCallback takeResultCallback(String tag) {
        return resultCallbacks.remove(tag);
    }

    public FragmentLauncher(FragmentActivity activity) {
        this.activity = activity;
    }

    public static void openFragment(Activity sourceActivity, Class<? extends BaseFragment> toFragment, Bundle extras,
                                    boolean fullscreen, ResultCallback callback) {

        // With SINGLE_TOP and CLEAR_TOP, an existing instance of the activity class in the task
        // comes to the top, the activities above it are finished, and it receives the intent
        // through onNewIntent instead of a new instance being created.
        int flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openFragmentWithFlags(sourceActivity, toFragment, extras, fullscreen, flags, callback);
    }

    private static void openFragmentWithFlags(Activity sourceActivity, Class<? extends BaseFragment> toFragment, Bundle extras,
                                              boolean fullscreen, int flags, ResultCallback callback) {
        BaseFragment f = createFragment(toFragment);
        // A null instance is logged and the launch is dropped, so the callback is never attached
        // or called.
        if (f == null) {
            Log.w(TAG, String.format("load fragment (%s) fail !!!", toFragment.getName()));
            return;
        }
        if (extras != null) {
            f.setExtras(extras);
        }
        f.setResultCallback(callback);
        launchFragmentWithFlags(sourceActivity, f, flags);
    }

    private static BaseFragment createFragment(Class<? extends BaseFragment> fragmentClass) {
        return (BaseFragment) SdkReflectionUtils.newInstance(fragmentClass.getName());
    }

    public static void launchFragment(Activity sourceActivity, BaseFragment fragment) {
        launchFragmentWithFlags(sourceActivity, fragment, (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Launch an fragment with {@code intent} flags.
     *
     * @see Intent#setFlags(int)
     */
    public static void launchFragmentWithFlags(Activity sourceActivity, BaseFragment fragment, int flags) {
        try {
            String fragmentTag = fragment.getFragmentName();

            // Only the class name travels in the Intent; the instance stays in fragmentCache until
            // the target activity calls handleIntent with this intent.
            fragmentCache.put(fragmentTag, fragment);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Targets the caller's own class, so the same activity type receives the fragment. The
            // mode is always MODE_ADD, whatever flags are passed.
            intent.setClass(sourceActivity, sourceActivity.getClass());
            intent.putExtra(EXTRA_FRAGMENT_TAG, new String[]{fragmentTag});
            intent.putExtra(EXTRA_LAUNCHER_MODE, new int[]{MODE_ADD});
            intent.setFlags(flags);
            sourceActivity.startActivity(intent);
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so callers get no signal that the launch
            // failed.
            e.printStackTrace();
        }
    }

    public static void showDialogFragment(Activity sourceActivity, Class<? extends BaseDialogFragment> dialogFragmentClass,
                                          Bundle extras, ResultCallback callback) {
        BaseDialogFragment f = createDialogFragment(dialogFragmentClass);
        if (f == null) {
            Log.w(TAG, String.format("load dialog fragment (%s) fail !!!", dialogFragmentClass.getName()));
            return;
        }
        if (extras != null) {
            f.setExtras(extras);
        }
        f.setResultCallback(callback);
        String fragmentTag = f.getFragmentName();

        fragmentCache.put(fragmentTag, f);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(sourceActivity, sourceActivity.getClass());
        intent.putExtra(EXTRA_FRAGMENT_TAG, new String[]{fragmentTag});
        intent.putExtra(EXTRA_LAUNCHER_MODE, new int[]{MODE_DIALOG});
        // No flags are set here, unlike launchFragment, so the activity's declared launch mode
        // decides whether a new instance is created.
        sourceActivity.startActivity(intent);
    }

    private static BaseDialogFragment createDialogFragment(Class<? extends BaseDialogFragment> fragmentClass) {
        return (BaseDialogFragment) SdkReflectionUtils.newInstance(fragmentClass.getName());
    }

    private static Fragment removeFragment(String tag) {
        return fragmentCache.remove(tag);
    }

    /**
     * Adds the fragment directly to the given activity, without an Intent or the cache. Returns
     * true whenever both the fragment and the activity exist, even if the activity is finishing
     * and nothing is committed.
     */
    public static boolean addFragmentToActivity(FragmentActivity activity, Class<? extends BaseFragment> fragmentClass,
                                                Bundle extras, ResultCallback callback) {
        BaseFragment f = createFragment(fragmentClass);
        if (f == null || activity == null) {
            return false;
        }
        if (extras != null) {
            f.setExtras(extras);
        }
        f.setResultCallback(callback);

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String fname = f.getClass().getName();

        // Zero resource ids turn off the enter, exit, pop-enter and pop-exit animations.
        ft.setCustomAnimations(0, 0, 0, 0);
        ft.add(android.R.id.content, f, fname);
        // Both the tag and the back stack entry are named after the class, which is what the
        // MODE_POP lookup in showFragment relies on.
        ft.addToBackStack(fname);
        if (!activity.isFinishing()) {
            ft.commitAllowingStateLoss();
        }

        return true;
    }

    private FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    private boolean isActivityFinishing() {
        return activity.isFinishing();
    }

    private void finishActivity() {
        // finishAndRemoveTask exists from API 21 and also removes the task from the recents list;
        // older versions only finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        } else {
            activity.finish();
        }
    }

    private void notifyBackPressed() {
        if (backListener != null) {
            backListener.onBackPressed();
        }
    }

    public final void registerBackStackListener(@Nullable Bundle savedInstanceState) {
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    public final void unregisterBackStackListener() {
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    /**
     * Always returns true, so the activity's own back handling never runs after this. A fragment
     * that intercepts stops the pop entirely.
     */
    public final boolean handleBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            BaseFragment iacFragment = (BaseFragment) fragment;
            if (iacFragment.interceptBackPressed()) {
                return true;
            }
        }
        popCurrentFragment();
        return true;
    }

    /**
     * Returns false when there is no intent or no tag array; otherwise it returns true, even if
     * nothing was shown.
     */
    public boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String[] fragmentTags;
        try {
            fragmentTags = intent.getStringArrayExtra(EXTRA_FRAGMENT_TAG);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (fragmentTags == null) {
            return false;
        }
        int[] launchModes = intent.getIntArrayExtra(EXTRA_LAUNCHER_MODE);

        for (int i = 0; i < fragmentTags.length; i++) {

            if (TextUtils.isEmpty(fragmentTags[i])) {
                continue;
            }

            // Modes are read by the same index as tags. Both launchers write one-element arrays,
            // so index 0 pairs the single tag with its mode.
            int mode = launchModes[i];

            // A tag no longer in the cache, for example after the process restarts and the static
            // map starts empty, gives null. Null fails both instanceof checks, so the tag is
            // skipped.
            Fragment fragment = removeFragment(fragmentTags[i]);

            // A fragment whose type does not match its mode is dropped silently, after it has
            // already been removed from the cache.
            if (mode == FragmentLauncher.MODE_DIALOG) {
                if (fragment instanceof BaseDialogFragment) {
                    showDialog((DialogFragment) fragment);
                }
            } else {
                if (fragment instanceof BaseFragment) {
                    BaseFragment toFragment = (BaseFragment) fragment;
                    showFragment(toFragment, mode);
                }
            }
        }
        return true;
    }

    public final void showFragment(BaseFragment fragment, int mode) {
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(0, 0, 0, 0);

        String fname = fragment.getClass().getName();

        switch (mode) {
            case MODE_POP: {
                // If an instance of the same class is already tagged in this manager, MODE_POP
                // reuses it. It receives the new extras through onReuse, popBackStack(fname, 0)
                // removes every entry above the one named fname while keeping that entry, and the
                // new instance is discarded. Without a match, the fragment falls through to
                // replace like the other modes.
                BaseFragment f = (BaseFragment) fm.findFragmentByTag(fname);
                if (f != null) {
                    // 已在栈中则复用, 并弹出其上方的 fragment
                    f.onReuse(fragment.getExtras());

                    try {
                        fm.popBackStack(fname, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                break;
            }
        }
        // Skips the transaction when this exact instance is already the fragment in its container.
        if (fragment == fm.findFragmentById(fragment.getContainerId())) {
            return;
        }
        if (mode == MODE_ADD) {
            ft.add(android.R.id.content, fragment, fname);
        } else {
            ft.replace(android.R.id.content, fragment, fname);
        }
        // Every shown fragment gets its own back stack entry, which popCurrentFragment and
        // getCurrentFragment count on.
        ft.addToBackStack(fname);
        // commitAllowingStateLoss avoids an exception after onSaveInstanceState; a finishing
        // activity gets no commit at all.
        if (!isActivityFinishing()) {
            ft.commitAllowingStateLoss();
        }
    }

    public final void showDialog(DialogFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // For a BaseDialogFragment this runs the overridden show, which commits allowing state
        // loss and can re-show a reused instance.
        fragment.show(ft, DIALOG_TAG);
    }

    public final void popCurrentFragment() {
        int backCount = getFragmentManager().getBackStackEntryCount();
        // With one entry or none, the whole activity finishes instead of popping. For example, a
        // count of 1 finishes the activity, while a count of 2 pops back to the first fragment.
        if (backCount <= 1) {

            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "popCurrentFragment > doFinish()");
            }

            finishActivity();
        } else {
            popBackStackSafely();
        }
    }

    private void popBackStackSafely() {
        try {

            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "popCurrentFragmentImpl > ");
            }

            FragmentManager fm = getFragmentManager();

            // popBackStackImmediate throws IllegalStateException once state is saved, so the saved
            // flag is cleared first to let the pop run.
            if (fm.isStateSaved()) {
                disableSavedState(fm);
            }

            boolean poped = fm.popBackStackImmediate();

            if (!poped) {

                if (ChannelLogger.isEnabled()) {
                    ChannelLogger.logInfo(TAG, "popCurrentFragmentImpl > doBackPressed()");
                }

                // false means nothing was popped, so the back press goes to the registered
                // BackListener, if there is one.
                notifyBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, e);
        }
    }

    private void disableSavedState(FragmentManager fm) {
        try {
            // getMethod finds public methods only. If the lookup or the call fails, the exception
            // is logged and popBackStackSafely still attempts the pop.
            Method method = fm.getClass().getMethod("noteStateNotSaved");
            method.setAccessible(true);
            method.invoke(fm);

            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "disableSavedState success!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (ChannelLogger.isEnabled()) {
                ChannelLogger.logInfo(TAG, "disableSavedState > Exception: " + e.getMessage());
            }
        }
    }

    public final Fragment getCurrentFragment() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            // Uses the back stack depth minus one as an index into getFragments(), taking the n-th
            // entry to have added the n-th listed fragment. Three entries give index 2; zero
            // entries give -1 and return null.
            int index = getFragmentManager().getBackStackEntryCount() - 1;

            if (index >= 0 && index < fragments.size()) {
                return fragments.get(index);
            }
        }
        return null;
    }

    @Override
    public final void onBackStackChanged() {
        // Pushing B over A gives index 1; B is not flagged, so A at index 0 gets onShow and its
        // flag is set. Popping B gives index 0; A is flagged, so A gets onHide and its flag is
        // cleared.
        int index = getFragmentManager().getBackStackEntryCount() - 1;
        BaseFragment sourceFragment = getFragment(index);

        if (sourceFragment == null) {
            return;
        }

        if (sourceFragment.isBackStackHidden()) {
            sourceFragment.onHide();
            sourceFragment.setBackStackHidden(false);
        }

        // The fragment at index 0 has nothing beneath it, so for it only the top check runs.
        if (index > 0) {

            BaseFragment containingFragment = getFragment(index - 1);
            if (containingFragment != null && !containingFragment.isBackStackHidden()) {
                containingFragment.onShow();
                containingFragment.setBackStackHidden(true);
            }
        }
    }

    public final BaseFragment getFragment(int index) {
        if (index >= 0 && index < getFragmentManager().getFragments().size()) {
            BaseFragment fragment = null;
            try {
                // If the fragment at this index is not a BaseFragment, the cast throws; the
                // exception is printed and null is returned, which callers treat as absent.
                fragment = (BaseFragment) getFragmentManager().getFragments().get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }
        return null;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Receives back presses that popBackStackSafely could not apply to the back stack.
     */
    public interface BackListener {
        void onBackPressed();
    }
}

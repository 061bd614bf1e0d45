/*
 * Abstract base for pages loaded from modules: it takes its context, layout inflater and resources
 * from a module entry laid over the navigator's current activity, and routes navigation, service
 * requests and notifications through a Navigator, each call doing nothing when none is set.
 * setModuleEntry must run once before onCreate. onCreate registers the fragment with the
 * framework's navigator if it has none, repoints the host context and subscribes the fragment to
 * the tags in its PageRegistration annotation; onDestroy unsubscribes the same tags. A result
 * stored with setResult is delivered after onDetach, posted to the main thread.
 */
package cn.belrador.genericframework.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.Navigator;
import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;
import cn.belrador.genericframework.basic.PageRegistration;
import cn.belrador.genericframework.module.ModuleEntry;
import cn.belrador.genericframework.module.ModuleEnvironment;

import com.renlaro.app.libraries.channel.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, NotificationObserver, ModuleEnvironment {

    private static final String LOG_TAG = "BaseFragment";
    /**
     * Minimum gap between accepted clicks, compared against System.currentTimeMillis() in
     * isClickAllowed.
     */
    private static final long CLICK_INTERVAL_MS = 500;

    public static final String FRAGMENT_TAG_KEY = "gd_fragment_tag";

    public static final int FLAG_NONE = 0;

    /**
     * The flags are 2 and 4, distinct bits, so they combine with | while FLAG_NONE (0) sets
     * neither.
     */
    public static final int FLAG_ANIMATED = 1 << 1;

    public static final int FLAG_SINGLE_TOP = 1 << 2;

    private long mLastClickTime;
    private boolean mKeepAlive;

    private ModuleEntry mModuleEntry;
    private ThemedContextWrapper mContextWrapper;

    private Bundle mExtras = new Bundle();

    private Navigator mNavigator;

    private IResultListener mResultListener;
    /**
     * Receives bundles passed to dispatchResult from within this package.
     */
    private BundleCallback mBundleCallback;

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    // 表明当前 Fragment 已经被实例化过
    protected boolean initialized = false;

    public void setKeepAlive(boolean keepAlive) {
        this.mKeepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return mKeepAlive;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    @Deprecated
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    public void setExtras(Bundle extras) {
        this.mExtras = extras;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    public abstract Class getFragmentClass();

    /**
     * Only stores the bundle on the listener; deliverPendingResult hands it over when this
     * fragment detaches. Without a listener the bundle is dropped.
     */
    public void setResult(Bundle options) {
        if (mResultListener != null) {
            mResultListener.setResultBundle(options);
        }
    }

    public void setResultListener(IResultListener resultListener) {
        this.mResultListener = resultListener;
    }

    public IResultListener getResultListener() {
        return mResultListener;
    }

    public void setBundleCallback(BundleCallback bundleListener) {
        this.mBundleCallback = bundleListener;
    }

    @Override
    public void setConfig(Navigator config) {
        this.mNavigator = config;
    }

    @Override
    public Navigator getConfig() {
        return mNavigator;
    }

    public void navigateTo(String tag) {
        if (mNavigator != null) {
            mNavigator.openPage(tag);
        }
    }

    public void navigateTo(String tag, Bundle options) {
        if (mNavigator != null) {
            mNavigator.openPageWithData(tag, options);
        }
    }

    public void navigateForResult(String tag, Bundle options, IResultListener listener) {
        if (mNavigator != null) {
            mNavigator.openPageForResult(tag, options, listener);
        }
    }

    /**
     * Returns whatever the navigator's invokeService yields, or null when no navigator is set, so
     * callers must handle null.
     */
    public Bundle sendRequest(String tag, Bundle options) {
        if (mNavigator != null) {
            return mNavigator.invokeService(tag, options);
        }
        return null;
    }

    @Deprecated
    public void openPage(Class fragmentClass) {
        openPage(fragmentClass, null);
    }

    @Deprecated
    public void openPage(Class fragmentClass, Bundle options) {
        // Pages are addressed by class name: getName() of the class is passed on as the page key.
        if (mNavigator != null) {
            mNavigator.openPageSimple(fragmentClass.getName(), options);
        }
    }

    @Deprecated
    public void openPageAnimated(Class fragmentClass, Bundle options, boolean singleTop, int postClosing) {
        if (mNavigator != null) {
            mNavigator.openPageWithOptions(fragmentClass.getName(), options, singleTop, postClosing);
        }
    }

    /**
     * Open specified page for result.
     * @param fragmentClass Fragment to launch.
     * @param options Options to customizable behavior with.
     * @param resultListener Listener that receives the result.
     */
    @Deprecated
    public void openPageForResult(Class fragmentClass, Bundle options, IResultListener resultListener) {
        if (mNavigator != null) {
            // The last two arguments are fixed at false and 0, the positions that openPageAnimated
            // lets the caller choose.
            mNavigator.openPageForResultWithOptions(fragmentClass.getName(), options, resultListener, false, 0);
        }
    }

    @Deprecated
    public void openPageLegacy(Class fragmentClass, Bundle options, boolean singleTop, int postClosing) {
        if (mNavigator != null) {
            mNavigator.replacePageWithOptions(fragmentClass.getName(), options, singleTop, postClosing);
        }
    }

    public void sendMessage(String sender, Bundle options) {
        if (mNavigator != null) {
            // The sender string is the same key that addListener and registerTags subscribe
            // observers under.
            mNavigator.postNotification(FrameworkNotification.create(sender, options));
        }
    }

    public void addListener(String sender, NotificationObserver observer) {
        if (mNavigator != null) {
            mNavigator.addObserver(sender, observer);
        }
    }

    public void removeListener(String sender, NotificationObserver observer) {
        if (mNavigator != null) {
            mNavigator.removeObserver(sender, observer);
        }
    }

    private void registerTags() {
        // Tags come from the PageRegistration annotation; with none the array is empty and nothing
        // is registered.
        String[] tags = getAnnotatedTags();
        if (mNavigator != null) {
            for (int i = 0; i < tags.length; ++i) {
                mNavigator.addObserver(tags[i], this);
            }
        }
    }

    private void unregisterTags() {
        // Reads the same annotation as registerTags, so exactly the tags added in onCreate are
        // removed.
        String[] tags = getAnnotatedTags();
        if (mNavigator != null) {
            for (int i = 0; i < tags.length; ++i) {
                mNavigator.removeObserver(tags[i], this);
            }
        }
    }

    private String[] getAnnotatedTags() {
        String[] tags = {};
        try {
            // The annotation is read from the runtime class, that is the concrete subclass; any
            // exception leaves the empty array.
            PageRegistration annotation = this.getClass().getAnnotation(PageRegistration.class);
            if (annotation != null) {
                tags = annotation.value();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * Public API to simulate click on return button.
     */
    public void handleBackPress() {
        // 先关闭键盘
        if (mNavigator.getCurrentActivity() != null) {
            // Runs only when the navigator has a current activity; mNavigator itself must be set,
            // since it is read here without a null check.
            onKeyboardClosed();
            // 再进行activity返回键处理
            mNavigator.getCurrentActivity().onBackPressed();
        }
    }

    public void onKeyboardClosed() {
        Activity activity = null;
        // 关闭软键盘
        if (mNavigator != null) {
            // The navigator's current activity is preferred and the fragment's own activity is the
            // fallback; with neither there is nothing to hide.
            activity = mNavigator.getCurrentActivity();
        }

        if (activity == null) {
            activity = getActivity();
        }

        if (activity == null) {
            return;
        }

        // Only a focused view with a window token lets the keyboard be hidden; otherwise the call
        // is skipped.
        if (activity.getCurrentFocus() != null) {
            IBinder windowToken = activity.getCurrentFocus().getWindowToken();
            if (windowToken != null) {
                hideInputMethod(activity, windowToken);
            }
        }
    }

    private boolean hideInputMethod(Context context, IBinder windowToken) {
        boolean result = false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false when the service is missing or no input method is active; flags 0 hides
        // the keyboard without the implicit-only restriction.
        if (imm != null && imm.isActive()) {
            result = imm.hideSoftInputFromWindow(windowToken, 0);
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments built by loadFragment or by a pager already carry a navigator, so only those
        // without one are handed to the framework's navigator.
        if (mNavigator == null) {
            Framework.getInstance().getNavigator().addFragment(this);
        }
        // Both calls depend on state set before onCreate: injectHostContext needs the module
        // entry, and registerTags subscribes nothing without a navigator.
        injectHostContext();
        registerTags();
    }

    private void injectHostContext() {
        // For type 1 the host keeps its own context, matching getContext, which returns the bare
        // activity for that type.
        if (mModuleEntry.getType() == 1) {
            return;
        }

        // inject module context as it is
        try {
            // Replaces mContext on the object in mHost with getContext(); any reflection failure
            // is printed and the host keeps its context.
            Object dialog = ReflectionUtils.getFieldValue(this, "mHost");
            if (dialog != null) {
                ReflectionUtils.setFieldValue(dialog, "mContext", getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the root view consumes touch events
        view.setClickable(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The stored result is delivered only once the fragment has left its activity.
        deliverPendingResult();
    }

    private void deliverPendingResult() {
        // deliver the pending result on the main thread, then release the listener
        if (mResultListener != null) {
            // Posting makes the callback run after onDetach returns, on the main thread whichever
            // thread detached.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the listener may have been set to null between posting
                    // and running; after one delivery the bundle and listener are cleared, so it
                    // cannot fire twice.
                    if (mResultListener != null) {
                        mResultListener.performOnResult();
                        mResultListener.setResultBundle(null);
                        mResultListener = null;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observers that registerTags added in onCreate.
        unregisterTags();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onNotify(FrameworkNotification msg) {
    }

    @Override
    public void onClick(View v) {
        // Records the click time only when at least CLICK_INTERVAL_MS has passed since the last
        // recorded click.
        if (isClickAllowed()) {
            mLastClickTime = System.currentTimeMillis();
            return;
        }
    }

    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // With the last click at 10000 ms, a click at 10300 gives 300 and is refused, while one at
        // 10500 gives exactly 500 and passes. mLastClickTime starts at 0, so the first click
        // always passes.
        return currentTime - mLastClickTime >= CLICK_INTERVAL_MS;
    }

    void dispatchResult(Bundle result) {
        if (mBundleCallback != null) {
            mBundleCallback.onBundleReceived(result);
        }
    }

    @Override
    public void setModuleEntry(ModuleEntry moduleEntry) {
        // The entry can be set only once; a second call throws even with the same entry.
        if (mModuleEntry != null) {
            throw new IllegalArgumentException("Module entry has already set!");
        }
        mModuleEntry = moduleEntry;
    }

    /**
     * 尝试创建域一个 ContextWrapper , 包含了 Theme
     *
     * @return 处理 Theme 后的 Context
     */
    @Override
    public Context getContext() {
        if (mModuleEntry == null) {
            throw new RuntimeException(String.format("getContext,  mModuleEntry is null, className = %s", getClassName()));
        }
        Activity current = mNavigator.getCurrentActivity();
        // For type 1 the current activity is used directly; otherwise a ThemedContextWrapper joins
        // that activity with the module context.
        if (mModuleEntry.getType() == 1) {
            return current;
        }

        // The wrapper is cached and rebuilt only when the current activity changes: after activity
        // A gives way to B, isWrappingActivity(B) is false and a wrapper over B replaces it.
        if (mContextWrapper == null || !mContextWrapper.isWrappingActivity(current)) {
            mContextWrapper = new ThemedContextWrapper(current, mModuleEntry.getContext());
        }
        return mContextWrapper;
    }

    @Override
    public String getInstallDir() {
        return mModuleEntry.getInstallDir();
    }

    @Override
    public String getDexDir() {
        return mModuleEntry.getDexDir();
    }

    @Override
    public String getModuleFile() {
        return mModuleEntry.getModuleFile();
    }
    
    /**
     * 返回外部模块下的 LayoutInflater ，这点很重要
     */
    @SuppressLint("RestrictedApi")
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        if (mModuleEntry == null) {
            throw new RuntimeException(String.format("getLayoutInflater,  mModuleEntry is null, className = %s", getClassName()));
        }

        // For type 1 the default inflater is used. Otherwise LayoutInflater.from asks the wrapper
        // for LAYOUT_INFLATER_SERVICE, and ThemedContextWrapper answers with the module context's
        // inflater cloned onto the wrapper, so layouts resolve module resources.
        if (mModuleEntry.getType() == 1) {
            return super.getLayoutInflater(savedInstanceState);
        }
        return LayoutInflater.from(getContext());
    }

    public BaseFragment loadFragment(String className) {
        if (mModuleEntry == null) {
            throw new RuntimeException(String.format("loadFragment,  mModuleEntry is null, className = %s", getClassName()));
        }
        // The new fragment gets this navigator before it is attached, so its onCreate skips the
        // framework registration.
        BaseFragment baseFragment = mModuleEntry.createFragment(className);
        baseFragment.setConfig(mNavigator);
        return baseFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushes the new configuration into the Resources returned by getResources(), so later
        // lookups follow it.
        DisplayMetrics newMetrics = getResources().getDisplayMetrics();
        getResources().updateConfiguration(newConfig, newMetrics);
    }

    public BaseDialogFragment loadDialogFragment(String className) {
        if (mModuleEntry == null) {
            throw new RuntimeException(String.format("loadDialogFragment,  mModuleEntry is null, className = %s", getClassName()));
        }
        // As with loadFragment, the navigator is passed on before the dialog is shown, so its
        // onCreate skips the framework registration.
        BaseDialogFragment baseDialogFragment = mModuleEntry.createDialogFragment(className);
        baseDialogFragment.setConfig(mNavigator);
        return baseDialogFragment;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void markInitialized() {
        // Marking also nulls this subclass's object fields, so call it only once the subclass no
        // longer needs them.
        initialized = true;
        clearNonPersistentFields();
    }

    protected void clearNonPersistentFields() {
        // getDeclaredFields covers only fields declared in the runtime subclass, not those of
        // BaseFragment or other superclasses.
        final Field[] fields = this.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                int modifier = field.getModifiers();

                if (Modifier.isFinal(modifier)) {
                    // 常量不处理
                    continue;
                }

                Class<?> type = field.getType();

                // int, boolean, float, double, long, their boxed forms and String keep their
                // values; every other non-final field, static ones included, is set to null. For a
                // subclass with View root, int count and String title, only root becomes null.
                if (type == int.class || type == Integer.class) {
                    continue;
                }
                if (type == boolean.class || type == Boolean.class) {
                    continue;
                }
                if (type == float.class || type == Float.class) {
                    continue;
                }
                if (type == double.class || type == Double.class) {
                    continue;
                }
                if (type == long.class || type == Long.class) {
                    continue;
                }
                if (type == String.class) {
                    continue;
                }

                // setAccessible lets private fields be written.
                field.setAccessible(true);
                field.set(this, null);
            }
        } catch (IllegalAccessException e) {
            // An IllegalAccessException ends the loop, leaving the remaining fields untouched.
            e.printStackTrace();
        }
    }

    public void onRestoreState(Bundle bundle) {
    }

    /**
     * Defaults for subclasses to override: no back-press interception, not persistent, and the
     * activity's content view as container id.
     */
    public boolean interceptBackPress() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    public int getContainerId() {
        return android.R.id.content;
    }
}

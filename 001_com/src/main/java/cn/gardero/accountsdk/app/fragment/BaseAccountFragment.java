/*
 * Base fragment for the account screens. It builds a view model of its generic type on first use,
 * and that model observes the fragment lifecycle from onActivityCreated until onDestroy. It
 * inflates one root view and caches it, so the same view is handed back whenever the fragment's
 * view is created again. Subclasses can set status bar visibility and style through flags, open
 * other fragments through FragmentLauncher, and close themselves with finishFragment. That pop is
 * posted to the UI task pool and either goes through AccountMainActivity or pops the support back
 * stack.
 */
package cn.gardero.accountsdk.app.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.accountsdk.app.AccountMainActivity;
import cn.gardero.accountsdk.app.fragment.model.BaseViewModel;
import cn.gardero.accountsdk.app.uikit.fragment.BaseFragment;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentLauncher;
import cn.gardero.accountsdk.app.uikit.fragment.FragmentResultListener;
import cn.gardero.accountsdk.app.uikit.systembar.StatusBarHelper;
import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;

import com.renlaro.app.libraries.channel.ChannelLogger;
import com.renlaro.app.libraries.channel.TypeUtils;

public abstract class BaseAccountFragment<D extends BaseViewModel> extends BaseFragment {

    private View rootView;

    private D viewModel;

    public static final int FLAG_SYSTEM_BAR_LIGHT = 0x00000001;
    /**
     * Distinct bits (1 and 2), so getFlags can return both at once, e.g. 3.
     */
    public static final int FLAG_SYSTEM_BAR_DARK = 0x00000001 << 1;

    private int systemBarStyle = 0;

    /**
     * Created lazily so every caller, including the lifecycle observer calls, gets the same
     * instance.
     */
    @NonNull
    protected D getViewModel() {
        if (viewModel == null) {
            try {
                // If creation throws, the exception is only printed and the field stays null, so
                // the next call tries to create it again.
                viewModel = (D) TypeUtils.newSuperTypeInstance(getClass());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return viewModel;
    }

    @LayoutRes
    public abstract int getLayoutId();

    public <T extends View> T findView(int viewId) {
        View temp = rootView.findViewById(viewId);
        return null == temp ? null : (T) temp;
    }

    public ViewGroup getRootViewGroup() {
        return (ViewGroup) rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call builds the view: from getLayoutId when it is non-zero, otherwise from
        // createContentView.
        if (null == rootView) {
            if (getLayoutId() != 0) {
                rootView = inflater.inflate(getLayoutId(), container, false);
            } else {
                rootView = createContentView(inflater, container, savedInstanceState);
            }
            if (rootView == null) {
                throw new RuntimeException("fragment must have a root view.");
            }
            return rootView;
        }

        // On later calls the cached view may still sit in its old parent. Adding a view that
        // already has a parent throws IllegalStateException, so that parent's children are all
        // removed first.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (null != parent) {
            parent.removeAllViews();
        }
        return rootView;
    }

    /**
     * Default returns null, so a subclass with getLayoutId of 0 must override this or onCreateView
     * throws.
     */
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    protected void setSystemBarVisible(boolean visible) {
        updateSystemBar(visible, true);
    }

    /**
     * Default has only the light bit, so updateSystemBar does nothing unless a subclass adds
     * FLAG_SYSTEM_BAR_DARK.
     */
    public int getFlags() {
        return FLAG_SYSTEM_BAR_LIGHT;
    }

    // 仅在设置了FLAG_SYSTEM_BAR_DARK时更新状态栏
    protected void updateSystemBar(boolean visible, boolean updateStyle) {
        // Example: flags 3 gives 3 & 2 = 2, so the bar is updated, while flags 1 gives 1 & 2 = 0,
        // so it is skipped.
        if ((getFlags() & FLAG_SYSTEM_BAR_DARK) == FLAG_SYSTEM_BAR_DARK) {
            if (visible) {
                if (updateStyle) {
                    // systemBarStyle records 0 for visible and 1 for hidden, but only when
                    // updateStyle is true; setSystemBarVisible always passes true.
                    systemBarStyle = 0;
                }
                StatusBarHelper.getInstance().applyMode(0);
                StatusBarHelper.getInstance().setLightStatusBar(true);
            } else {
                if (updateStyle) {
                    systemBarStyle = 1;
                }
                StatusBarHelper.getInstance().applyMode(1);
                StatusBarHelper.getInstance().setLightStatusBar(false);
            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the same lazily created instance that onDestroy later removes.
        getLifecycle().addObserver(getViewModel());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getLifecycle().removeObserver(getViewModel());
    }

    protected final void finishFragment() {
        if (ChannelLogger.isEnabled()) {
            ChannelLogger.logInfo("BaseAccountFragment", "finishFragment: " + toString());
        }

        // The pop is queued as a UI task instead of running inside the caller.
        TaskPool.execute(TaskMode.UI, new Runnable() {
            @Override
            public void run() {
                popCurrentFragment();
            }
        }, 1L);
    }

    private final void popCurrentFragment() {
        FragmentActivity activity = getActivity();
        // By the time the task runs the fragment may be detached or the activity closing, so
        // nothing is popped then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof AccountMainActivity) {
            if(ChannelLogger.isEnabled()){
                ChannelLogger.logInfo("BaseAccountFragment","popCurrentFragment: " +  toString());
            }
            ((AccountMainActivity) activity).popFragment();
        } else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Popping after state is saved throws IllegalStateException, so in that case the pop
            // is skipped.
            if (!fragmentManager.isStateSaved()) {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    protected final void startFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        startFragmentWithCallback(fragmentClass, bundle, null);
    }

    protected final void startFragmentWithCallback(Class<? extends BaseFragment> fragmentClass, Bundle bundle, FragmentResultListener.ResultCallback callback) {
        // startFragment reaches here with a null callback.
        FragmentLauncher.openFragment(getActivity(), fragmentClass, bundle, false, callback);
    }
}

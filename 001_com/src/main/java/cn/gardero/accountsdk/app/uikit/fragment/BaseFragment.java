/*
 * Fragment base used by FragmentLauncher. It carries data in an extras Bundle and exposes hooks
 * the launcher calls: onReuse, onShow, onHide and interceptBackPressed. It also holds a
 * backStackHidden flag that the launcher reads and writes. Results passed to onResult are kept in
 * a ResultCallback and delivered once after the fragment leaves, from onPause if the activity is
 * finishing or else from onDestroy. finishNotified stops both paths from delivering.
 */
package cn.gardero.accountsdk.app.uikit.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;

import com.renlaro.app.libraries.channel.ChannelLogger;

/**
 * Fragment 基类
 */
public class BaseFragment extends Fragment implements FragmentResultListener {

    private static final String TAG = "BaseFragment";
    private static final boolean DEBUG = false;
    public static final int CONTAINER_ID = android.R.id.content;

    /** results 返回结果 */
    private ResultCallback resultCallback;

    /**
     * Set to true by the launcher after onShow and back to false after onHide; nothing in this
     * class changes it.
     */
    private boolean backStackHidden;

    /**
     * Guards performOnResult so the onPause and onDestroy paths together schedule delivery only
     * once.
     */
    private boolean finishNotified = false;

    /**
     * fragment 之间传递的数据
     */
    private Bundle extras = new Bundle();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fragments added with MODE_ADD stack in android.R.id.content, so a clickable root
        // consumes taps that would otherwise reach the fragment underneath.
        if (view != null) {
            // 设置 clickable ，以防点击事件向下传递
            view.setClickable(true);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @Deprecated
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    public void setExtras(Bundle args) {
        extras = args;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getFragmentName() {
        return getClass().getName();
    }

    /**
     * Returns silently when there is no activity, no focused view or no window token. Whether
     * hiding succeeded is not reported.
     */
    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getCurrentFocus() == null) {
            return;
        }
        IBinder token = activity.getCurrentFocus().getWindowToken();
        if (token == null) {
            return;
        }
        // 隐藏输入法
        hideInputMethod(activity, token);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean hideInputMethod(Context context, IBinder token) {
        boolean res = false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (imm != null && imm.isActive()) {
            res = imm.hideSoftInputFromWindow(token, 0);
        }
        return res;
    }

    /**
     * 是否已调用 onShow 且尚未调用 onHide, 由 {@link FragmentLauncher#onBackStackChanged() Launcher} 设置.
     */
    public boolean isBackStackHidden() {
        return backStackHidden;
    }

    /**
     * 这个方法应该在 {@link FragmentLauncher Launcher} 中被调用.
     */
    public void setBackStackHidden(boolean backStackHidden) {
        this.backStackHidden = backStackHidden;
    }

    /**
     * Called by FragmentLauncher in MODE_POP on the instance already in the stack, with the new
     * instance's extras. The default ignores them, and this fragment's own extras stay unchanged.
     */
    public void onReuse(Bundle newExtras) {
    }

    /**
     * 是否拦截返回事件, 默认不拦截.
     */
    public boolean interceptBackPressed() {
        // Returning true makes FragmentLauncher.handleBackPressed consume the back press without
        // popping.
        return false;
    }

    /**
     * 在 {@link FragmentLauncher#onBackStackChanged()} 中对栈顶下一层的 Fragment 触发.
     */
    public void onShow() {

    }

    /**
     * 在 {@link FragmentLauncher#onBackStackChanged()} 中对栈顶的 Fragment 触发.
     */
    public void onHide() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, results go out from onPause instead of waiting for
        // onDestroy. The flag then stops onDestroy from sending again.
        if (getActivity() != null && getActivity().isFinishing()) {
            if (!finishNotified) {
                finishNotified = true;
                performOnResult();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!finishNotified) {
            finishNotified = true;
            performOnResult();
        }
    }

    protected void performOnResult() {
        // The callback is read inside the runnable, so a result set after this call but before the
        // runnable runs is still delivered. Clearing the callback makes any second run deliver
        // nothing.
        TaskPool.execute(TaskMode.UI, new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    if (ChannelLogger.isEnabled()) {
                        ChannelLogger.logInfo("", "onDestroy > performOnResult()");
                    }
                    resultCallback.deliver();
                }
                resultCallback = null;
            }
        }, 1L);
    }

    /**
     * 保存结果, 在销毁时通过回调返回.
     */
    @Override
    public void onResult(Bundle args) {
        if (resultCallback != null) {
            resultCallback.setResult(args);
        }
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * @return 绑定的 container id, 默认为 {@link #CONTAINER_ID}.
     */
    public int getContainerId() {
        // Returns the same value as CONTAINER_ID. FragmentLauncher.showFragment checks the
        // fragment in this container to skip re-showing an instance, while its transactions always
        // use android.R.id.content.
        return android.R.id.content;
    }

}

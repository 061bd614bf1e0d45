/*
 * DialogFragment base that carries data in an extras Bundle instead of arguments and builds a
 * titleless, transparent dialog that outside touches do not close. show re-shows the same instance
 * by writing the support library's private DialogFragment fields through reflection, and falls
 * back to the normal show if a field cannot be set. onResult stores a Bundle in the
 * ResultCallback, and onDestroy queues its delivery once the dialog is destroyed.
 */
package cn.gardero.accountsdk.app.uikit.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.gardero.accountsdk.base.taskpool.TaskMode;
import cn.gardero.accountsdk.base.taskpool.TaskPool;

import com.renlaro.app.libraries.channel.SdkReflectionUtils;

public class BaseDialogFragment extends DialogFragment implements FragmentResultListener {

    private Bundle extras = new Bundle();
    private ResultCallback resultCallback;

    /**
     * A plain delegate marked deprecated; data for this class goes through setExtras instead.
     */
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), getTheme());
        setupDialog(dialog);
        return dialog;
    }

    /**
     * Subclasses can override this to change the defaults applied in onCreateDialog.
     */
    protected void setupDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * DialogFragment 重用方式<p>
     *
     * @param transaction see {@link DialogFragment#show(FragmentTransaction, String)}
     * @param tag         see {@link DialogFragment#show(FragmentTransaction, String)}
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            // Resets the state that DialogFragment.show would set, so an instance shown before can
            // be shown again. commitAllowingStateLoss lets the commit go through after the
            // activity has saved its state instead of throwing IllegalStateException.
            SdkReflectionUtils.setFieldValue(this, "mDismissed", false);
            SdkReflectionUtils.setFieldValue(this, "mShownByMe", true);
            transaction.add(this, tag);
            SdkReflectionUtils.setFieldValue(this, "mViewDestroyed", false);
            int mBackStackId = transaction.commitAllowingStateLoss();
            SdkReflectionUtils.setFieldValue(this, "mBackStackId", mBackStackId);
            return mBackStackId;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Reached only when one of the reflective writes threw; the standard show path is then
        // used.
        return super.show(transaction, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delivery is queued through TaskPool in UI mode rather than run inside onDestroy. The
        // callback is cleared afterwards, so the stored result is delivered at most once.
        TaskPool.execute(TaskMode.UI, new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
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
        // Without a callback the Bundle is dropped. A later call overwrites an earlier one, so
        // only the last result is delivered.
        if (resultCallback != null) {
            resultCallback.setResult(args);
        }
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }
}

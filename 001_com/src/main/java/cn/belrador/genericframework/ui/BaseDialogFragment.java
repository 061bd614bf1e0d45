/*
 * Dialog fragment whose context, and through it the dialog's theme and resources, comes from a
 * module entry laid over the navigator's current activity. setModuleEntry must run once before
 * onCreate or getContext, since both read the entry. onCreate hands the fragment to the
 * framework's navigator when none was set, then points the host's context at getContext().
 * onCreateDialog builds a title-less, transparent dialog from that context, and show commits its
 * transaction allowing state loss. Results reach the caller only through the listener set with
 * setResultListener.
 */
package cn.belrador.genericframework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.basic.IResultListener;
import cn.belrador.genericframework.basic.Navigator;
import cn.belrador.genericframework.module.ModuleEntry;
import cn.belrador.genericframework.module.ModuleEnvironment;

import com.renlaro.app.libraries.channel.ReflectionUtils;

public class BaseDialogFragment extends DialogFragment implements ModuleEnvironment {

    protected Navigator mNavigator;

    private ModuleEntry mModuleEntry;
    private ThemedContextWrapper mContextWrapper;

    private IResultListener mResultListener;

    private Bundle mExtras = new Bundle();

    @Override
    public Navigator getConfig() {
        return mNavigator;
    }

    @Override
    public void setConfig(Navigator config) {
        this.mNavigator = config;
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
        return this.mExtras;
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Calls the listener at once on the caller's thread; with no listener set the bundle is
     * dropped.
     */
    public void deliverResult(Bundle options) {
        if (mResultListener != null) {
            mResultListener.onResult(options);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created through loadDialogFragment already holds a navigator, so only
        // fragments without one are handed to the framework's navigator here.
        if (mNavigator == null) {
            Framework.getInstance().getNavigator().addFragment(this);
        }
        // Reads mModuleEntry, so setModuleEntry must have run before onCreate.
        injectHostContext();
    }

    private void injectHostContext() {
        // When the module entry's type is 1, getContext returns the plain activity, so the host is
        // left as it is.
        if (mModuleEntry.getType() == 1) {
            return;
        }

        try {
            // The object in this fragment's mHost field gets its mContext replaced with
            // getContext(); any reflection failure is printed and leaves the host unchanged.
            Object dialog = ReflectionUtils.getFieldValue(this, "mHost");
            if (dialog != null) {
                ReflectionUtils.setFieldValue(dialog, "mContext", getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResultListener(IResultListener resultListener) {
        mResultListener = resultListener;
    }

    public IResultListener getResultListener() {
        return mResultListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getContext() supplies the module-themed wrapper (or the bare activity for type 1), so
        // the dialog's views resolve the module's resources.
        Dialog dialog = new Dialog(getContext(), getTheme());
        configureDialog(dialog);
        return dialog;
    }

    /**
     * Subclasses may override these defaults: touching outside does not cancel, there is no title
     * bar, and the window background is transparent so the content's own background shows.
     */
    protected void configureDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void setModuleEntry(ModuleEntry moduleEntry) {
        // The entry can be set only once; a second call throws even with the same entry.
        if (mModuleEntry != null) {
            throw new IllegalArgumentException("Module entry has already set!");
        }
        mModuleEntry = moduleEntry;
    }

    @Override
    public Context getContext() {
        if (mModuleEntry == null) {
            throw new RuntimeException(String.format("getContext,  mModuleEntry is null, className = %s", getClassName()));
        }

        Activity current = mNavigator.getCurrentActivity();
        // For type 1 the current activity is returned unwrapped.
        if (mModuleEntry.getType() == 1) {
            return current;
        }

        // The wrapper is cached and rebuilt only when the navigator's current activity changes:
        // after activity A gives way to B, isWrappingActivity(B) is false and a new wrapper over B
        // replaces the old one.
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
     * Sets the DialogFragment state fields through reflection and commits allowing state loss;
     * falls back to super.show when the fields cannot be accessed.
     *
     * @param transaction 事务
     * @param tag         Tag
     * @return 事务序号
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Sets the same state fields DialogFragment.show sets, but commits with
        // commitAllowingStateLoss, which does not throw when the host has already saved its state.
        try {
            ReflectionUtils.setFieldValue(this, "mDismissed", false);
            ReflectionUtils.setFieldValue(this, "mShownByMe", true);
            transaction.add(this, tag);
            ReflectionUtils.setFieldValue(this, "mViewDestroyed", false);
            int transactionId = transaction.commitAllowingStateLoss();
            // mBackStackId takes the commit's return value as DialogFragment.show does; it is -1
            // unless the transaction was added to the back stack.
            ReflectionUtils.setFieldValue(this, "mBackStackId", transactionId);
            return transactionId;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Reached only when a reflective field access fails.
        return super.show(transaction, tag);
    }

}

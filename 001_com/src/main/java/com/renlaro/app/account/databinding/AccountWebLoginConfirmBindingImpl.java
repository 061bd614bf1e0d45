/*
 * Concrete binding for the web-login confirmation layout. A static table maps six view ids to
 * slots in a bindings array, and the constructor has mapBindings fill that array from the inflated
 * tree before handing the typed views to the base class. The layout declares no variables or
 * observed fields. So invalidateAll only sets one dirty bit, and executeBindings clears it without
 * pushing any values to the views.
 */
package com.renlaro.app.account.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.libraries.uikit.StatusBarHolderView;

public class AccountWebLoginConfirmBindingImpl extends AccountWebLoginConfirmBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array built by mapBindings. Slot 0 holds the root
     * layout, which is why numbering starts at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.renlaro.app.account.R.id.status_bar_holder, 1);
        sViewsWithIds.put(com.renlaro.app.account.R.id.iv_close, 2);
        sViewsWithIds.put(com.renlaro.app.account.R.id.imageView, 3);
        sViewsWithIds.put(com.renlaro.app.account.R.id.textView, 4);
        sViewsWithIds.put(com.renlaro.app.account.R.id.tv_login, 5);
        sViewsWithIds.put(com.renlaro.app.account.R.id.tv_cancel_login, 6);
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    public AccountWebLoginConfirmBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array size: slot 0 for the root plus the six id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the slots in sViewsWithIds. For example, slot 3 (imageView) becomes
     * imageView, slot 5 (tv_login) becomes loginText and slot 6 (tv_cancel_login) becomes
     * cancelLoginText.
     */
    private AccountWebLoginConfirmBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[3]
            , (ImageView) bindings[2]
            , (StatusBarHolderView) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Marks the root view with this binding so the root can later be resolved back to it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are read and written under the same lock in hasPendingBindings and
        // executeBindings, so a rebind request and its execution see consistent values.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id, so callers are told every variable was accepted even though
        // nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Swaps the flags to zero under the lock. With no bound expressions the local copy goes
        // unused, and the only effect is that hasPendingBindings then returns false.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

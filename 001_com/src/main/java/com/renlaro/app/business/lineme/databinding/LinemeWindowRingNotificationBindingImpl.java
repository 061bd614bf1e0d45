/*
 * Binds a notification layout whose root is a FrameLayout holding a container, an avatar image
 * view, a user-name text and cancel and accept buttons. The public constructor collects these
 * views from the root using the sViewsWithIds index table and passes them to the superclass, then
 * marks the binding dirty. No variables or observable fields are bound. setVariable accepts any
 * id, onFieldChange ignores every change, and executeBindings only clears the dirty flags.
 */
package com.renlaro.app.business.lineme.databinding;

import com.renlaro.app.business.lineme.R;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.libraries.imageload.ImageLoadView;

public class LinemeWindowRingNotificationBindingImpl extends LinemeWindowRingNotificationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each value is the view's slot in the bindings array from mapBindings. Slots 1 to 5 match
        // the casts in the private constructor, and slot 0 is the root.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.im_avatar, 2);
        sViewsWithIds.put(R.id.tv_user_name, 3);
        sViewsWithIds.put(R.id.btn_cancel, 4);
        sViewsWithIds.put(R.id.btn_accept, 5);
    }
    /**
     * Starts with every bit set, so the binding counts as dirty until invalidateAll() resets it.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    // views
    @NonNull
    private final FrameLayout mRoot;

    public LinemeWindowRingNotificationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the array size: the root plus the five views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LinemeWindowRingNotificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which fits onFieldChange always returning
        // false.
        super(bindingComponent, root, 0
            , (Button) bindings[5]
            , (Button) bindings[4]
            , (LinearLayout) bindings[1]
            , (ImageLoadView) bindings[2]
            , (TextView) bindings[3]
            );
        this.mRoot = (FrameLayout) bindings[0];
        this.mRoot.setTag(null);
        // setRootTag associates this binding with the root view so the binding can later be found
        // from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // invalidateAll() marks a single dirty bit and then requests a rebind.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the single bit set by invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            // Returns true for every variableId without storing anything, because this binding
            // keeps no variable fields.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so an invalidation that arrives
            // after the swap stays set for the next pass. The copy is not used afterwards because
            // nothing is bound.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}

/*
 * Renders the count as text in parentheses inside a FrameLayout. setCount stores the value, sets
 * dirty bit 0x1 and requests a rebind, and invalidateAll sets bit 0x2. executeBindings reads and
 * clears the bits and, if either bit is set, writes the formatted string into the TextView.
 * Nothing is observed, so onFieldChange always reports no change.
 */
package com.renlaro.app.im.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renlaro.app.im.ImStatusCodes;

public class ImLayoutDetailMessageListAllMsgCountBindingImpl extends ImLayoutDetailMessageListAllMsgCountBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // dirty flags
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.FrameLayout container;
    @NonNull
    private final android.widget.TextView countText;

    public ImLayoutDetailMessageListAllMsgCountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two views are mapped: index 0 is the root FrameLayout and index 1 is the count TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ImLayoutDetailMessageListAllMsgCountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 0 local fields because count is a plain Integer, not LiveData, so no
        // registration ids exist.
        super(bindingComponent, root, 0
            );
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.countText = (android.widget.TextView) bindings[1];
        this.countText.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 flags with 0x2 and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the count id is accepted; any other id returns false.
        if (ImStatusCodes.STATUS_FIVE == variableId) {
            setCount((Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCount(@Nullable Integer Count) {
        this.count = Count;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_FIVE);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags under the lock means a setCount during binding leaves new bits
            // for another pass.
            mDirtyFlags = 0;
        }
        java.lang.Integer count = this.count;
        java.lang.String countBinding7Count0String12 = null;
        java.lang.String countText = null;
        java.lang.String countBinding7Count0String1129Count1 = null;

        // 0x3 is the setCount bit or the full-refresh bit. String concatenation turns a count of
        // 12 into "(12)" and a null count into "(null)".
        if ((dirtyFlags & 0x3L) != 0) {



                // read ('(')+(count)
                countBinding7Count0String12 = ("(")+(count);
                // read (('(')+(count))+(')')
                countBinding7Count0String1129Count1 = (countBinding7Count0String12)+(')');

                // This local variable shadows the countText field; the view itself is reached
                // through this.countText below.
                countText = countBinding7Count0String1129Count1;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.countText, countText);
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData or observable fields are registered here, so there is never a change to
        // report.
        return false;
    }
}

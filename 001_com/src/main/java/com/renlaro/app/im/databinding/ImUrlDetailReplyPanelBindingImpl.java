/*
 * Binds the reply panel list layout: a root LinearLayout, a View and a TextView used as click
 * targets, and a RecyclerView exposed by the base class. invalidateAll() sets bit 0x2, and
 * executeBindings() uses it to attach two ItemClickBinder listeners that lead to onItemClick with
 * source ids 1 and 2. The ListEventListener held in replyPanelVM is only read when a click
 * happens, so setting it updates no view.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.im.BR;
import com.renlaro.app.libraries.channel.ItemClickBinder;
import com.renlaro.app.libraries.channel.ListEventListener;

public class ImUrlDetailReplyPanelBindingImpl extends ImUrlDetailReplyPanelBinding implements ItemClickBinder.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 0x1 is replyPanelVM and bit 0x2 is the full rebind. The initial -1 is replaced by
     * invalidateAll().
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final View mboundView1;
    @NonNull
    private final TextView mboundView2;
    @Nullable
    private final android.view.View.OnClickListener mCallbackFirst;
    @Nullable
    private final android.view.View.OnClickListener mCallbackSecond;

    static {
        // The RecyclerView has an id but no expressions. Slot 3 is how the constructor gets it
        // from the bindings array.
        sViewsWithIds.put(R.id.recycler_view, 3);
    }

    public ImUrlDetailReplyPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ImUrlDetailReplyPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With no observed LiveData or observable fields, onFieldChange has nothing to react to
        // and returns false.
        super(bindingComponent, root, 0, (RecyclerView) bindings[3]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Ids 1 and 2 are the cases in onItemClick. Both listeners are created before
        // invalidateAll(), so the first binding pass can attach them.
        this.mCallbackFirst = new ItemClickBinder(this, 1);
        this.mCallbackSecond = new ItemClickBinder(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the rebind bit is set. executeBindings() uses it to attach both click listeners
            // once.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        // This layout's variable is reached through BR.presenter, so that id stores a
        // ListEventListener. Any other id returns false.
        if (BR.presenter == variableId) {
            setReplyPanelVM((ListEventListener) value);
        } else variableSet = false;
        return variableSet;
    }

    @Override
    public void setReplyPanelVM(@Nullable ListEventListener replyPanelVM) {
        this.replyPanelVM = replyPanelVM;
        synchronized (this) {
            // executeBindings() tests only 0x2, so this bit starts a rebind that changes no view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ListEventListener replyPanelVM = this.replyPanelVM;
        // This bit is set only by invalidateAll(), so the listeners are attached once rather than
        // on each change of replyPanelVM.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallbackFirst);
            this.mboundView2.setOnClickListener(mCallbackSecond);
        }
    }

    @Override
    public final void onItemClick(int mSourceId, View view) {
        // Both source ids call onRefresh on the listener held at click time. A null listener or an
        // unknown id does nothing.
        switch(mSourceId) {
            case 1: {
                ListEventListener replyPanelVM = this.replyPanelVM;
                boolean replyPanelVMNotNull = replyPanelVM != null;
                if (replyPanelVMNotNull) {
                    replyPanelVM.onRefresh();
                }
                break;
            }
            case 2: {
                ListEventListener replyPanelVM = this.replyPanelVM;
                boolean replyPanelVMNotNull = replyPanelVM != null;
                if (replyPanelVMNotNull) {
                    replyPanelVM.onRefresh();
                }
                break;
            }
        }
    }
}

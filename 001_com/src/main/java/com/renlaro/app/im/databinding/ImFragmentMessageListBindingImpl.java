/*
 * Builds the message-list binding by mapping twelve slots out of the inflated tree, the root in
 * slot 0 and eleven id-tagged views in slots 1 to 11. Because no variables or observable fields
 * exist, the rebind cycle only sets and clears a dirty flag without writing to any view.
 */
package com.renlaro.app.im.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.im.R;

public class ImFragmentMessageListBindingImpl extends ImFragmentMessageListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Each entry pairs a layout id with its slot; 11 ids plus the root give the 12 passed to
   * mapBindings.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.ll_follow, 2);
    sViewsWithIds.put(R.id.btn_follow, 3);
    sViewsWithIds.put(R.id.btn_close, 4);
    sViewsWithIds.put(R.id.state_view, 5);
    sViewsWithIds.put(R.id.recycler_view, 6);
    sViewsWithIds.put(R.id.send_bar_container, 7);
    sViewsWithIds.put(R.id.ll_multi_option_panel, 8);
    sViewsWithIds.put(R.id.tv_multi_cancel, 9);
    sViewsWithIds.put(R.id.tv_multi_recall, 10);
    sViewsWithIds.put(R.id.tv_multi_forward, 11);
  }

  public ImFragmentMessageListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private ImFragmentMessageListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Field order differs from slot order, for example multiForwardText takes slot 11
    // (tv_multi_forward) while multiRecallText takes slot 10 (tv_multi_recall), and rootLayout is
    // slot 0, the root.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[4]
        , (com.renlaro.app.businessbase.ui.FollowBtn) bindings[3]
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.LinearLayout) bindings[8]
        , (android.support.v7.widget.RecyclerView) bindings[6]
        , (android.widget.FrameLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[7]
        , (com.renlaro.app.businessbase.ui.StateView) bindings[5]
        , (com.renlaro.app.businessbase.ui.toolbar.Toolbar) bindings[1]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[10]
        );
    // Clearing the root's tag before setRootTag lets the root carry this binding, so looking up
    // the binding from the view later yields this object.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero flag makes hasPendingBindings report true until executeBindings runs.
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Reading and zeroing the flag together under the lock keeps an invalidateAll from another
      // thread from being lost between the read and the reset.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}

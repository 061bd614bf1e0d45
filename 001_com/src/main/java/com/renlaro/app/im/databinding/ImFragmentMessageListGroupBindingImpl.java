/*
 * Assembles the group message-list binding from nine slots gathered in one pass over the inflated
 * tree: the root in slot 0 and eight id-tagged views in slots 1 to 8. No variables or observed
 * fields exist, so its rebind cycle only flips a dirty flag and writes nothing to the views.
 */
package com.renlaro.app.im.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.im.R;

public class ImFragmentMessageListGroupBindingImpl extends ImFragmentMessageListGroupBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * 8 ids plus the root in slot 0 account for the 9 slots requested from mapBindings.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.state_view, 2);
    sViewsWithIds.put(R.id.recycler_view, 3);
    sViewsWithIds.put(R.id.send_bar_container, 4);
    sViewsWithIds.put(R.id.ll_multi_option_panel, 5);
    sViewsWithIds.put(R.id.tv_multi_cancel, 6);
    sViewsWithIds.put(R.id.tv_multi_recall, 7);
    sViewsWithIds.put(R.id.tv_multi_forward, 8);
  }

  public ImFragmentMessageListGroupBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  private ImFragmentMessageListGroupBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots follow the id table, for example multiRecallText gets slot 7 (tv_multi_recall) and
    // multiForwardText slot 8 (tv_multi_forward), although the parameters list forward before
    // recall.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[5]
        , (android.support.v7.widget.RecyclerView) bindings[3]
        , (android.widget.FrameLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[4]
        , (com.renlaro.app.businessbase.ui.StateView) bindings[2]
        , (com.renlaro.app.businessbase.ui.toolbar.Toolbar) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        );
    // The root's tag is cleared, then the binding is stored on it, so the root view can later be
    // mapped back to this instance.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Non-zero means pending; the value itself is not read anywhere else.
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
      // Swapping under the lock ensures an invalidateAll from another thread is either consumed
      // now or kept for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}

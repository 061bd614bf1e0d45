/*
 * Fills the float-message-list binding by walking the inflated tree once with a table from view id
 * to slot, then passes each slot to the parent constructor cast to its view type. No layout
 * variables or observable fields are wired, so rebinding only cycles a dirty flag: invalidateAll
 * sets it, requestRebind schedules executeBindings, and executeBindings clears it under the
 * object's lock.
 */
package com.renlaro.app.im.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.im.R;

public class ImFragmentFloatMessageListBindingImpl extends ImFragmentFloatMessageListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 0 is left out of the table because it holds the root view. Ids take slots 1 to 13, which
   * is why mapBindings is asked for 14 entries.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.list_conversation, 1);
    sViewsWithIds.put(R.id.single_chat_fragment_container, 2);
    sViewsWithIds.put(R.id.menu_empty, 3);
    sViewsWithIds.put(R.id.ll_menu, 4);
    sViewsWithIds.put(R.id.ll_block, 5);
    sViewsWithIds.put(R.id.tv_block, 6);
    sViewsWithIds.put(R.id.ll_delete, 7);
    sViewsWithIds.put(R.id.tv_delete, 8);
    sViewsWithIds.put(R.id.tv_relationship_bar_name, 9);
    sViewsWithIds.put(R.id.tv_relationship_bar_status, 10);
    sViewsWithIds.put(R.id.iv_relationship_bar_add, 11);
    sViewsWithIds.put(R.id.iv_relationship_bar_menu, 12);
    sViewsWithIds.put(R.id.send_bar_container, 13);
  }

  public ImFragmentFloatMessageListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  private ImFragmentFloatMessageListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots come from the id table, for example addCheckBox gets slot 11 (iv_relationship_bar_add)
    // and stateView gets slot 0, the root itself. Field names differ from the ids, so renaming an
    // id means updating both the table and this list.
    super(bindingComponent, root, 0
        , (android.widget.CheckBox) bindings[11]
        , (android.widget.CheckBox) bindings[12]
        , (android.support.v7.widget.RecyclerView) bindings[1]
        , (android.widget.FrameLayout) bindings[5]
        , (android.widget.FrameLayout) bindings[7]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.FrameLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[13]
        , (android.widget.FrameLayout) bindings[2]
        , (com.renlaro.app.businessbase.ui.StateView) bindings[0]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[10]
        );
    // The root's tag is cleared first; setRootTag then ties this binding to the root view, so a
    // later bind or getBinding on that view returns this instance.
    this.stateView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero value marks the binding stale, and hasPendingBindings reads only that.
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
    // With no cases, no field change ever asks for a rebind.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and zeroing inside the lock means a concurrent invalidateAll either lands before
      // the swap and is consumed, or lands after it and leaves the flag set for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Builds the conversation-row binding from eight slots collected in one pass over the inflated
 * row: the root in slot 0 and seven id-tagged views in slots 1 to 7. There are no variables or
 * observed fields, so invalidating and executing bindings only set and clear a dirty flag.
 */
package com.renlaro.app.im.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.im.R;

public class ImItemViewFloatMessageConversationBindingImpl extends ImItemViewFloatMessageConversationBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * 7 ids plus the root yield the 8 slots passed to mapBindings.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.iv_avatar, 1);
    sViewsWithIds.put(R.id.iv_is_assisting, 2);
    sViewsWithIds.put(R.id.iv_is_lining, 3);
    sViewsWithIds.put(R.id.tv_user_name, 4);
    sViewsWithIds.put(R.id.tv_play_hours, 5);
    sViewsWithIds.put(R.id.msg_count_container, 6);
    sViewsWithIds.put(R.id.tv_msg_count, 7);
  }

  public ImItemViewFloatMessageConversationBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ImItemViewFloatMessageConversationBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The casts follow slot numbers, for example userNameText is slot 4 (tv_user_name) and
    // playHoursText slot 5 (tv_play_hours), though the parameters list play hours first.
    super(bindingComponent, root, 0
        , (com.renlaro.app.libraries.imageload.ImageLoadView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.FrameLayout) bindings[0]
        , (android.widget.LinearLayout) bindings[6]
        , (com.renlaro.app.libraries.uikit.RedPointView) bindings[7]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[4]
        );
    // The root's tag is cleared, then replaced with this binding, so the binding can be recovered
    // from the row's root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero value marks the row as awaiting a bind pass.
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
      // The read and reset happen together under the lock, so a concurrent invalidation is never
      // lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}

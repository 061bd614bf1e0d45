/*
 * Concrete binding for lineme_chat_ball_view. The constructor collects the tagged views into an
 * array, passes them to the base class and marks the binding dirty. The layout has no variables or
 * observed fields, so a binding pass only clears the dirty flag.
 */
package com.renlaro.app.business.lineme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class LinemeChatBallViewBindingImpl extends LinemeChatBallViewBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 1 holds the avatar and slot 0 holds the root, which is why the array size below is 2.
    sViewsWithIds.put(R.id.im_avatar, 1);
  }

  /**
   * -1 sets every bit, so a binding counts as pending even before the constructor's invalidateAll
   * runs.
   */
  private long mDirtyFlags = -1L;
  public LinemeChatBallViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private LinemeChatBallViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageLoadView) bindings[1]
        , (FrameLayout) bindings[0]
        );
    // Clears the layout tag on the root before setRootTag links this binding to the view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(
      int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // With nothing to bind, resetting the flags is all that makes hasPendingBindings return
        // false.
        mDirtyFlags = 0;
    }
  }
}
